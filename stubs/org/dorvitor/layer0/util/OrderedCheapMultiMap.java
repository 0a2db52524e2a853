// Stand-in for the kernel's API.
package org.dorvitor.layer0.util;

/** Keys and values in the order they were put; a key may stand more than once. */
public class OrderedCheapMultiMap extends PairList {

	public OrderedCheapMultiMap(int aSize) {
		super(aSize);
	}

	public Object getKey(int aIndex) {
		return getValue1(aIndex);
	}

	public Object getValue(int aIndex) {
		return getValue2(aIndex);
	}
}
