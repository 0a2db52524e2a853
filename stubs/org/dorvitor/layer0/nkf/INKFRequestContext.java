// Stand-in for the kernel's API.
package org.dorvitor.layer0.nkf;

import org.dorvitor.layer0.IKernelContext;

public interface INKFRequestContext {
	Object sourcePrimary(Class aClass) throws Exception;
	void setCWU(String aCWU);
	INKFRequestReadOnly getThisRequest();
	INKFResponse createResponseFrom(Object aRepresentation);
	Object source(String aIdentifier, Class aClass) throws Exception;
	INKFResponseReadOnly sourceForResponse(String aIdentifier) throws Exception;
	boolean isResponseSet();
	IKernelContext getKernelContext();
}
