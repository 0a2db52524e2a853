// Stand-in for the kernel's API.
package org.dorvitor.layer0.meta.impl;

/** Keeps only the meta's XML, the one part read. */
public class MetaRepresentationImpl {
	private final String mXML;

	public MetaRepresentationImpl(String aIdentifier, String aXML, String aName, String aDescription) {
		mXML = aXML;
	}

	public String getXML() {
		return mXML;
	}
}
