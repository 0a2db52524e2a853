// Stand-in for the kernel's API.
package org.dorvitor.layer0.util;

import java.util.ArrayList;
import java.util.List;

public class PairList {
	private final List<Object> mValues1;
	private final List<Object> mValues2;

	public PairList(int aSize) {
		mValues1 = new ArrayList<>(aSize);
		mValues2 = new ArrayList<>(aSize);
	}

	public void put(Object aValue1, Object aValue2) {
		mValues1.add(aValue1);
		mValues2.add(aValue2);
	}

	public int size() {
		return mValues1.size();
	}

	public Object getValue1(int aIndex) {
		return mValues1.get(aIndex);
	}

	public Object getValue2(int aIndex) {
		return mValues2.get(aIndex);
	}
}
