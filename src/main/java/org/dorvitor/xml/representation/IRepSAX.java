/*
 * Represents a document as a supply of SAX events that a caller receives by handing over its own
 * ContentHandler.
 */
package org.dorvitor.xml.representation;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** A document in SAX form: its events are sent to whatever handler a consumer gives. */
public interface IRepSAX {
	void toContentHandler(ContentHandler aHandler) throws SAXException, IOException;
}
