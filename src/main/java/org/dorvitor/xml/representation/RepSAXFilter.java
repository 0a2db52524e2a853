/*
 * Turns an XMLFilter and an operand IRepSAX into a new IRepSAX. The filter's parent is a reader
 * that replays the operand, so parsing the filter sends the operand's events through the filter to
 * the consumer.
 */
package org.dorvitor.xml.representation;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.helpers.XMLFilterImpl;

/** The operand's events run through the filter into the consumer's handler. */
public class RepSAXFilter implements IRepSAX {
	private final XMLFilter mFilter;

	public RepSAXFilter(XMLFilter aFilter, IRepSAX aOperand) {
		mFilter = aFilter;
		// The parent replays the operand into whatever handler the filter has set on it.
		aFilter.setParent(new XMLFilterImpl() {
			@Override
			public void parse(InputSource aInput) throws SAXException, IOException {
				// The InputSource is ignored. The handler read here is whatever the filter set on
				// its parent when its own parse began.
				aOperand.toContentHandler(getContentHandler());
			}
		});
	}

	@Override
	public void toContentHandler(ContentHandler aHandler) throws SAXException, IOException {
		mFilter.setContentHandler(aHandler);
		// The handler has to be set first. The empty InputSource is enough because the parent
		// never reads it.
		mFilter.parse(new InputSource());
	}
}
