// Stand-in for the kernel's API.
package org.dorvitor.layer0.meta;

import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;

/** The active grammar: active:TYPE+name@value+name@value... */
public class IdentifierGrammar {

	/** Gives activeType = TYPE, then each argument by name. */
	public OrderedCheapMultiStringMap parse(String aIdentifier) {
		String[] parts = aIdentifier.split("\\+");
		OrderedCheapMultiStringMap arguments = new OrderedCheapMultiStringMap(parts.length);
		arguments.put("activeType", parts[0].substring(parts[0].indexOf(':') + 1));
		for (int i = 1; i < parts.length; i++) {
			int at = parts[i].indexOf('@');
			arguments.put(parts[i].substring(0, at), parts[i].substring(at + 1));
		}
		return arguments;
	}
}
