/*
 * Builds a DOM from a stream using the caller's EntityResolver, with a fresh namespace-aware
 * factory and builder on every call.
 */
package org.dorvitor.xml.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;

public class XMLUtils {

	/**
	 * Parses a namespace-aware DOM Document. An EntityResolver2, such as NKFEntityResolver, is
	 * handed DTD system ids as written, not made absolute against the working directory.
	 */
	public static Document parse(InputStream aStream, EntityResolver aResolver) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This is off by default in JAXP. Without it, elements get no namespace URI and prefixed
		// names are not split.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(aResolver);
		return builder.parse(aStream);
	}
}
