// Stand-in for the kernel's API.
package org.dorvitor.module.standard.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.IdentifierGrammar;
import org.dorvitor.layer0.meta.impl.SourcedArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;

/** Keeps the declared arguments, for the argument check. */
public abstract class StandardAccessorImpl extends StandardEndpointImpl {
	private final List<SourcedArgumentMetaImpl> mArguments = new ArrayList<>();

	protected void declareSourceRepresentation(Class aClass) {
	}

	protected void declareArgument(SourcedArgumentMetaImpl aArgument) {
		mArguments.add(aArgument);
	}

	public abstract void onSource(INKFRequestContext aContext) throws Exception;

	/** The argument check: responds with the endpoint's meta only where the identifier in the primary has every declared argument. */
	public void onMeta(INKFRequestContext aContext) throws Exception {
		OrderedCheapMultiStringMap arguments = getMeta().getIdentifierGrammar().parse(aContext.getThisRequest().getPrimary().toString());
		for (SourcedArgumentMetaImpl argument : mArguments) {
			if (arguments.get(argument.getName()) == null) {
				return;
			}
		}
		aContext.createResponseFrom(getMeta());
	}

	public IEndpointMeta getMeta() {
		return () -> new IdentifierGrammar();
	}
}
