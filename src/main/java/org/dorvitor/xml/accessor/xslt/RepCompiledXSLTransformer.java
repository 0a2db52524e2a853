/*
 * Marks a stylesheet as one to compile: the class adds no state, and passing true to the parent
 * makes it build its templates with the XSLTC factory rather than the interpreting Xalan one.
 */
package org.dorvitor.xml.accessor.xslt;

import java.io.IOException;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.URIResolver;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.w3c.dom.Document;

public class RepCompiledXSLTransformer extends RepXSLTransformer {

	public RepCompiledXSLTransformer(INKFRequestContext aContext, IReadableBinaryStreamRepresentation aFrom, Document aFromDoc, URIResolver aResolver, String aSystemId) throws TransformerConfigurationException, IOException, Exception {
		super(aContext,aFrom,aFromDoc,aResolver,aSystemId,true);
	}
	
	
}
