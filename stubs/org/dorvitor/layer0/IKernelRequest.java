// Stand-in for the kernel's API.
package org.dorvitor.layer0;

public interface IKernelRequest {
	Kernel getRequestScope();
}
