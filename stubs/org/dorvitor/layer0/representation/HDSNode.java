// Stand-in for the kernel's API.
package org.dorvitor.layer0.representation;

/** A node of a tree: a name, an optional value and child nodes. */
public class HDSNode implements IHDSNode {
	private final String mName;
	private final Object mValue;
	private final IHDSNode[] mChildren;

	public HDSNode(String aName, Object aValue, IHDSNode... aChildren) {
		mName = aName;
		mValue = aValue;
		mChildren = aChildren;
	}

	public String getName() {
		return mName;
	}

	public Object getValue() {
		return mValue;
	}

	public IHDSNode[] getChildren() {
		return mChildren;
	}
}
