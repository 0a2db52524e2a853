/*
 * Declares the xpath queries every reader supports: a boolean test, a node's text, and iteration
 * over a node-set.
 */
package org.dorvitor.xml.xda;

/** Read access to a document by xpath. */
public interface IXDAReadOnly {
	boolean isTrue(String aXPath) throws XPathLocationException;

	String getText(String aXPath, boolean aTrim) throws XPathLocationException;

	IXDAReadOnlyIterator readOnlyIterator(String aXPath) throws XPathLocationException;
}
