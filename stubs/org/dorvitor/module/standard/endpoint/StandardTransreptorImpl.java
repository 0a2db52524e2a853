// Stand-in for the kernel's API.
package org.dorvitor.module.standard.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.nkf.INKFRequestContext;

/** Keeps the classes it transrepts to, which the kernel reads. */
public abstract class StandardTransreptorImpl extends StandardEndpointImpl {
	private final List<Class> mToRepresentations = new ArrayList<>();

	protected void declareToRepresentation(Class aClass) {
		mToRepresentations.add(aClass);
	}

	public List<Class> getToRepresentations() {
		return mToRepresentations;
	}

	public abstract void onTransrept(INKFRequestContext aContext) throws Exception;
}
