// Stand-in for the kernel's API.
package org.dorvitor.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly {
	void setNoCache();
	void setMimeType(String aMimeType);
}
