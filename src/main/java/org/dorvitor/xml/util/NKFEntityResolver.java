/*
 * Gives a parser an InputSource over the binary stream that the request context returns for an
 * entity's system id.
 */
package org.dorvitor.xml.util;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Sources entities, a DTD among them, through the request context. As an EntityResolver2 it is
 * given system ids as written, so a relative one resolves against the context's working URI.
 */
public class NKFEntityResolver extends DefaultHandler2 {
	private final INKFRequestContext mContext;

	public NKFEntityResolver(INKFRequestContext aContext) {
		mContext = aContext;
	}

	/**
	 * DefaultHandler2 also routes the two-argument resolveEntity here, passing a null name and a
	 * null base URI.
	 */
	@Override
	public InputSource resolveEntity(String aName, String aPublicId, String aBaseURI, String aSystemId) throws SAXException {
		try {
			IReadableBinaryStreamRepresentation rep = (IReadableBinaryStreamRepresentation) mContext.source(aSystemId, IReadableBinaryStreamRepresentation.class);
			InputSource source = new InputSource(rep.getInputStream());
			// Keeping the system id on the InputSource gives the parser a base for any further
			// references made inside the entity.
			source.setSystemId(aSystemId);
			return source;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
}
