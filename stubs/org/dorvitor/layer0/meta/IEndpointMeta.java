// Stand-in for the kernel's API.
package org.dorvitor.layer0.meta;

public interface IEndpointMeta {
	IdentifierGrammar getIdentifierGrammar();
}
