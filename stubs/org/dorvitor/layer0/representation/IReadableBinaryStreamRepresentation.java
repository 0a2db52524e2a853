// Stand-in for the kernel's API.
package org.dorvitor.layer0.representation;

import java.io.InputStream;

public interface IReadableBinaryStreamRepresentation extends IBinaryStreamRepresentation {
	InputStream getInputStream();
}
