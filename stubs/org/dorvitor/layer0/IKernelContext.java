// Stand-in for the kernel's API.
package org.dorvitor.layer0;

public interface IKernelContext {
	IKernelRequest getThisKernelRequest();
}
