// Stand-in for the kernel's API.
package org.dorvitor.module.standard.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.IdentifierGrammar;
import org.dorvitor.layer0.meta.impl.SourcedArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl extends StandardEndpointImpl {
	private final List<SourcedArgumentMetaImpl> mArguments = new ArrayList<>();

	protected void declareSourceRepresentation(Class aClass) {
	}

	protected void declareArgument(SourcedArgumentMetaImpl aArgument) {
		mArguments.add(aArgument);
	}

	public abstract void onSource(INKFRequestContext aContext) throws Exception;

	public void onMeta(INKFRequestContext aContext) throws Exception {
	}

	public IEndpointMeta getMeta() {
		return () -> new IdentifierGrammar();
	}
}
