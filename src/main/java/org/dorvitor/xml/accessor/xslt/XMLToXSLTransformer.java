/*
 * Turns a stylesheet's byte stream into one of the two stylesheet representations, picking the
 * compiled one only when the requested class is exactly RepCompiledXSLTransformer. The request
 * identifier serves as both the current working URI and the stylesheet's system id, so relative
 * references in the stylesheet resolve against where it was fetched from. Any failure is rewrapped
 * as an NKFException carrying the line and column of the first located transformer error in the
 * cause chain.
 */
package org.dorvitor.xml.accessor.xslt;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;
import org.dorvitor.xml.util.NKFURIResolver;

public class XMLToXSLTransformer extends StandardTransreptorImpl {

	public XMLToXSLTransformer() {
		declareThreadSafe();
		declareName("XSLCompiler");	
		declareDescription("preparses or compiles XSL stylesheets");
		declareToRepresentation(RepXSLTransformer.class);
		declareToRepresentation(RepCompiledXSLTransformer.class);		
	}
	
	public void onTransrept(INKFRequestContext aContext) throws Exception {
		IReadableBinaryStreamRepresentation from =  (IReadableBinaryStreamRepresentation) aContext.sourcePrimary(IReadableBinaryStreamRepresentation.class);
		aContext.setCWU(aContext.getThisRequest().getIdentifier());
		// equals rather than isAssignableFrom, so a request for RepXSLTransformer yields the
		// interpreted form.
		boolean compiled = aContext.getThisRequest().getRepresentationClass().equals(RepCompiledXSLTransformer.class);

		try
		{
			aContext.setCWU(aContext.getThisRequest().getIdentifier());
			NKFURIResolver resolver = new NKFURIResolver(aContext);
			RepXSLTransformer aspect;
			if (compiled)
			{
				aspect = new RepCompiledXSLTransformer(aContext,from,null,resolver,aContext.getThisRequest().getIdentifier());
			}
			else
			{
				aspect = new RepXSLTransformer(aContext,from,null,resolver,aContext.getThisRequest().getIdentifier());
			} 
			resolver.cleanup();
			aContext.createResponseFrom(aspect);
		}catch (Exception e)
		{	
			SourceLocator sl = getRootSourceLocator(e);
			String location = null;
			if (sl != null)
			{
				// Produces text such as "line: 12, column: 5"; location stays null when no locator
				// was found.
				location = "line: "+sl.getLineNumber() + 
					    ", column: "+sl.getColumnNumber();
			}
			
			throw new NKFException("Failed to compile XSL", location, e);
		}
	}
	
	/**
	 * Walks from aException inward through getCause and returns the locator of the first
	 * TransformerException whose locator is non-null; a TransformerException without one does not
	 * stop the walk, and null comes back if none has one.
	 */
	public static SourceLocator getRootSourceLocator(Throwable aException)
	{
		SourceLocator locator = null;
		Throwable cause = aException;
		do
		{
			if (cause instanceof TransformerException)
			{
				locator = ((TransformerException)cause).getLocator();
			}
		}while (((cause = cause.getCause()) != null) && (locator == null));
		return locator;
	}
}
