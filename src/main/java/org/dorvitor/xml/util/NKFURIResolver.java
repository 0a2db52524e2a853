/*
 * Supplies XSLT processors with StreamSources read through the request context, resolving each
 * href against its base. Every stream opened is kept until cleanup() closes them all, so cleanup
 * belongs after the transform that used this resolver has finished reading.
 */
package org.dorvitor.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;

/** Sources the hrefs of xsl:include, xsl:import and document() through the request context. */
public class NKFURIResolver implements URIResolver {
	private final INKFRequestContext mContext;
	private final List<InputStream> mStreams = new ArrayList<>();

	public NKFURIResolver(INKFRequestContext aContext) {
		mContext = aContext;
	}

	@Override
	public Source resolve(String aHref, String aBase) throws TransformerException {
		try {
			// For example, base file:/t/s.xsl with href inc.xsl gives file:/t/inc.xsl. An absolute
			// href stays as it is, and with no base the href is passed on unresolved.
			String id = (aBase == null || aBase.isEmpty()) ? aHref : new URI(aBase).resolve(aHref).toString();
			InputStream stream = ((IReadableBinaryStreamRepresentation) mContext.source(id, IReadableBinaryStreamRepresentation.class)).getInputStream();
			// The stream is recorded for cleanup because the transformer goes on reading it after
			// resolve returns.
			mStreams.add(stream);
			// The system id lets hrefs inside the resolved document resolve against that
			// document's own location.
			return new StreamSource(stream, id);
		} catch (Exception e) {
			throw new TransformerException(e);
		}
	}

	/** Closes the streams opened for the resolved hrefs. */
	public void cleanup() throws IOException {
		for (InputStream stream : mStreams) {
			stream.close();
		}
		// Clearing the list lets the same resolver be used again without closing old streams
		// twice.
		mStreams.clear();
	}
}
