// Stand-in for the kernel's API.
package org.dorvitor.layer0.meta.impl;

/** Keeps only the argument's name, the one part read. */
public class SourcedArgumentMetaImpl {
	private final String mName;

	public SourcedArgumentMetaImpl(String aName, String aDescription, String aDefault, Class[] aRepresentations) {
		mName = aName;
	}

	public String getName() {
		return mName;
	}
}
