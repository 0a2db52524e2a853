// Stand-in for the kernel's API.
package org.dorvitor.layer0.util;

public class OrderedCheapMultiStringMap extends OrderedCheapMultiMap {

	public OrderedCheapMultiStringMap(int aSize) {
		super(aSize);
	}

	/** The first value put under the key, or null. */
	public String get(String aKey) {
		for (int i = 0; i < size(); i++) {
			if (aKey.equals(getKey(i))) {
				return (String) getValue(i);
			}
		}
		return null;
	}
}
