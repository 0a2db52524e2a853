/*
 * Adds a forward-only cursor to IXDAReadOnly; call hasNext before each next.
 */
package org.dorvitor.xml.xda;

/** Steps through the nodes an xpath selects; its xpaths are relative to the current node. */
public interface IXDAReadOnlyIterator extends IXDAReadOnly {
	boolean hasNext();

	void next();
}
