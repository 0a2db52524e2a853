// Stand-in for the kernel's API.
package org.dorvitor.layer0.representation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Bytes that can be read more than once; the charset names their encoding. */
public class ByteArrayRepresentation implements IReadableBinaryStreamRepresentation {
	private final byte[] mBytes;

	public ByteArrayRepresentation(byte[] aBytes, String aCharset) {
		mBytes = aBytes;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBytes);
	}
}
