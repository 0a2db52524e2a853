// Stand-in for the kernel's API.
package org.dorvitor.layer0.nkf;

public interface INKFRequestReadOnly {
	String getIdentifier();
	Class getRepresentationClass();
	String getArgumentValue(String aName);
	Object getPrimary();
}
