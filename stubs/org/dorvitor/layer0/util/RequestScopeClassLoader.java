// Stand-in for the kernel's API.
package org.dorvitor.layer0.util;

import org.dorvitor.layer0.Kernel;

/** Loads classes through the space the request runs in: here the kernel that loaded the module. */
public class RequestScopeClassLoader extends ClassLoader {

	public RequestScopeClassLoader(Kernel aScope) {
		super(aScope.getClass().getClassLoader());
	}
}
