// Stand-in for the kernel's API.
package org.dorvitor.module.standard.endpoint;

/** What every endpoint declares; these declarations are not read by the stand-in kernel. */
public abstract class StandardEndpointImpl {

	protected void declareThreadSafe() {
	}

	protected void declareName(String aName) {
	}

	protected void declareDescription(String aDescription) {
	}
}
