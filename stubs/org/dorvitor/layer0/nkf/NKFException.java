// Stand-in for the kernel's API.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception {
	private final String mDetail;
	private final String mLocation;

	public NKFException(String aMessage, String aDetail, Throwable aCause) {
		this(aMessage, aDetail, null, aCause);
	}

	public NKFException(String aMessage, String aDetail, String aLocation, Throwable aCause) {
		super(aMessage, aCause);
		mDetail = aDetail;
		mLocation = aLocation;
	}

	public String getDetail() {
		return mDetail;
	}

	public String getLocation() {
		return mLocation;
	}
}
