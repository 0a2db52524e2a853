// Stand-in for the kernel's API.
package org.dorvitor.layer0.nkf;

public interface INKFResponseReadOnly {
	Object getRepresentation();
}
