/*
 * The message always names the failed xpath; the cause is null when the xpath simply matched
 * nothing.
 */
package org.dorvitor.xml.xda;

/** An xpath that selects nothing, or that cannot be evaluated, such as one with an undeclared prefix. */
public class XPathLocationException extends Exception {

	public XPathLocationException(String aXPath, Throwable aCause) {
		super("XPath location failed: " + aXPath, aCause);
	}
}
