/*
 * Applies a stylesheet to an operand and returns the result as a String, UTF-8 bytes, a DOM
 * Document, or a SAX filter. onSource first sources the operator as a stylesheet representation,
 * then sources each stylesheet parameter that has a matching request argument, as the Class the
 * stylesheet declared for it. The operand's own representation type picks the input path: DOM-like
 * operands become a DOMSource, SAX operands are wrapped in a filter that is returned without
 * running a transform here, and anything else is read as a byte stream. onMeta repeats the
 * operator lookup to describe those parameters as endpoint metadata.
 */
package org.dorvitor.xml.accessor.xslt;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xalan.transformer.TrAXFilter;
import org.apache.xalan.xsltc.trax.SmartTransformerFactoryImpl;
import org.apache.xml.utils.DefaultErrorHandler;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.impl.MetaRepresentationImpl;
import org.dorvitor.layer0.meta.impl.SourcedArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.util.OrderedCheapMultiMap;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;
import org.dorvitor.layer0.util.PairList;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.xml.representation.IRepSAX;
import org.dorvitor.xml.representation.RepSAXFilter;
import org.dorvitor.xml.util.NKFEntityResolver;
import org.dorvitor.xml.util.NKFURIResolver;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XSLTAccessor extends StandardAccessorImpl {


	public XSLTAccessor() {
		declareThreadSafe();
		declareName("XSLT Transform");
		declareSourceRepresentation(Document.class);
		declareSourceRepresentation(IBinaryStreamRepresentation.class);
        declareSourceRepresentation(String.class);		
		declareArgument(new SourcedArgumentMetaImpl("operand",null,null,new Class[] {Document.class, IRepSAX.class, IHDSNode.class, IReadableBinaryStreamRepresentation.class}));
		declareArgument(new SourcedArgumentMetaImpl("operator", null, null,new Class[] {RepXSLTransformer.class}));
	}

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception {
		INKFRequestReadOnly thisReq = aContext.getThisRequest();

    	// There are two variants - non-sax in and out and sax-in-out depending on the pre-parsed type.
    	boolean isCompiled = thisReq.getArgumentValue("activeType").equals("xsltc");
    	// An activeType of xsltc selects the compiled stylesheet class, which XMLToXSLTransformer
    	// builds with the compiling factory.
    	Class transformerAspectClass = isCompiled ? RepCompiledXSLTransformer.class : RepXSLTransformer.class;
		RepXSLTransformer ta = (RepXSLTransformer)aContext.source("arg:operator", transformerAspectClass); 

    	
    	// Holds only the parameters actually supplied; stylesheet params with no matching request
    	// argument stay unset, so their xsl:param defaults apply.
    	PairList params = new PairList(1);
    	OrderedCheapMultiMap paramMap = ta.getParameters();
    	for (int i=0;i<paramMap.size();i++)
    	{
    		String paramName = (String)paramMap.getKey(i);
    		String arg = aContext.getThisRequest().getArgumentValue(paramName);
    		Class argType = (Class)paramMap.getValue(i);
    		if (arg != null)
    		{
    			// The argument value is used as an identifier and sourced as the declared class,
    			// e.g. a param declared with nk:class java.lang.String arrives as a String instead
    			// of a Document.
    			Object paramObject = aContext.source(arg,argType);
    			params.put(paramName,paramObject);
    		}
    	}
    		
        // Default to Sax but optup sto DOM if we're DOM-ish
        Source inputSource = null;
        INKFResponse response = null;
        
		// The operand is fetched first without asking for a class; the type of representation it
		// comes back as picks the input path below.
		INKFResponseReadOnly operandResp = aContext.sourceForResponse("arg:operand");
		
		Object operandRep = operandResp.getRepresentation();
		if (operandRep instanceof Document)
		{
	        Document d = (Document)operandRep;
	        inputSource = new DOMSource(d);
		} else if ((operandRep instanceof IHDSNode) || (operandRep instanceof IHDSNodeList))
        {
			// HDS nodes and node lists are not used directly; the same operand is requested again
			// as a Document.
			Document d = (Document) aContext.source("arg:operand",Document.class);
	        inputSource = new DOMSource(d);
		}else if (operandRep instanceof IRepSAX)
		{
			IRepSAX operand = (IRepSAX)operandRep;

			
			
			SAXTransformerFactory std = isCompiled ? (SAXTransformerFactory)TransformerFactoryImpl.newInstance() : (SAXTransformerFactory)SmartTransformerFactoryImpl.newInstance();

			// We're using the operand as a filter against the given stylesheet...
			TrAXFilter filter = (TrAXFilter)std.newXMLFilter(ta.getTemplate());
    		// No transform runs in this branch: inputSource stays null, so the block below is
    		// skipped and the filter representation itself becomes the response.
    		RepSAXFilter rep = new RepSAXFilter(filter,operand);
    		
    		Transformer f = filter.getTransformer();
    		// Parameters go on the filter's own transformer, after clearing any it already held.
    		f.clearParameters();
    		f.setURIResolver(new NKFURIResolver(aContext));
    		for (int i=0;i< params.size();i++)
    		{
    			f.setParameter((String)params.getValue1(i),params.getValue2(i));
    		}
    		
    		
            response = aContext.createResponseFrom(rep);
            
            // SAX filter responses are not cached
            response.setNoCache();
		}else
        {
			IReadableBinaryStreamRepresentation aspect = null;
			if (operandRep instanceof IReadableBinaryStreamRepresentation)
			{
				aspect = (IReadableBinaryStreamRepresentation)operandRep;
			}else
			{
				// Any other representation is requested again as a readable byte stream.
				aspect = (IReadableBinaryStreamRepresentation)aContext.source("arg:operand",IReadableBinaryStreamRepresentation.class);
			}
			XMLReader aReader = XMLReaderFactory.createXMLReader();
			aReader.setEntityResolver(new NKFEntityResolver(aContext));
	        // If that request yields null, the single empty element <null/> is transformed
	        // instead.
	        if (aspect!=null)
	        {
	           	inputSource = new SAXSource(aReader,new InputSource(aspect.getInputStream()));
	        }
	        else
	        {
	           	StringReader r = new StringReader("<null/>");
	           	inputSource = new SAXSource(aReader,new InputSource(r));
	        }
        }
		
		if (inputSource != null)
		{
	        Result result = null;
	        // The requested representation class picks the target: String gets a StringWriter, any
	        // binary stream type gets a byte buffer, and everything else a DOMResult.
	        Class repClass = aContext.getThisRequest().getRepresentationClass();
			boolean isString = false;
			boolean isStream = false;
			Object rep = null;
			if (String.class.isAssignableFrom(repClass))
			{
				isString = true;
				rep = new StringWriter(256);
				result = new StreamResult((StringWriter)rep);				
			}else if (IBinaryStreamRepresentation.class.isAssignableFrom(repClass))
			{
				isStream = true;
				rep = new ByteArrayOutputStream(256);
				// Because the transformer writes characters through this writer, the bytes are
				// UTF-8 whatever encoding xsl:output declares, matching the label given to the
				// ByteArrayRepresentation.
				result = new StreamResult(new OutputStreamWriter((ByteArrayOutputStream)rep,"UTF-8"));
			}else
			{
				result = new DOMResult();
			}
			
			// A new Transformer is made per request, since a JAXP Transformer must not be shared
			// across threads while Templates may be; this keeps the declared thread safety.
			Transformer t = ta.getTemplate().newTransformer();
    		for (int i=0;i< params.size();i++)
    		{
    			t.setParameter((String)params.getValue1(i),params.getValue2(i));
    		}
			
			NKFURIResolver resolver = new NKFURIResolver(aContext);
	        
			t.setURIResolver(resolver);
			// Xalan's default listener only prints errors; this one throws them, so a failing
			// transform reaches the catch below. Warnings, xsl:message among them, are printed.
			t.setErrorListener(new DefaultErrorHandler(true));
			
	        try
	        {
	        	t.transform(inputSource, result);
	        	resolver.cleanup();
	        	if (isStream)
	        	{
	        		ByteArrayOutputStream baos = (ByteArrayOutputStream)rep;
	        		response = aContext.createResponseFrom(new ByteArrayRepresentation(baos.toByteArray(),"UTF-8"));
	        	}else if (isString)
	        	{
	        		StringWriter sw = (StringWriter)rep;
	        		response = aContext.createResponseFrom(sw.getBuffer().toString());	        		
	        	}else
	        	{
		            // A DOMResult given no node receives a new Document from the transformer,
		            // which getNode returns.
		            response = aContext.createResponseFrom((Document)((DOMResult)result).getNode());
	        	}
	        } catch (TransformerException e)
	        {
	        	// getLocationAsString adds the stylesheet position of the failure when the
	        	// exception has one.
	        	throw new NKFException("Unhandled Exception in XSLT", null, e.getLocationAsString(), e);
	        	
	        }
		}
		// Every branch above leaves response set, so the MIME type from xsl:output is applied to
		// the SAX filter response as well.
		response.setMimeType(ta.getMimeType());
	}

	/**
	 * Once the standard check has set a response, creates a meta response listing each stylesheet
	 * parameter's name and class, so callers can see which extra arguments the stylesheet accepts.
	 */
	@Override
	public void onMeta(INKFRequestContext aContext) throws Exception {
		super.onMeta(aContext);
		
		// execute the parent arg check. If no params are null then soluionis resolvable.
		if (aContext.isResponseSet())
		{
			Object primary = aContext.getThisRequest().getPrimary();
			if (primary!=null)
			{
				IIdentifier id = (IIdentifier)primary;
	
				IEndpointMeta meta = getMeta();
				// The primary identifier is parsed with this endpoint's own grammar to recover the
				// operator and activeType arguments.
				OrderedCheapMultiStringMap map = meta.getIdentifierGrammar().parse(id.toString());
	    		String operator = map.get("operator");
	
	    		// The activeType value from the parsed identifier selects the transformer class, as
	    		// in onSource.
	    		boolean isCompiled = map.get("activeType").equals("xsltc");
	    		Class transformerAspectClass = isCompiled ? RepCompiledXSLTransformer.class : RepXSLTransformer.class;
	    		
	    		RepXSLTransformer ta = (RepXSLTransformer)aContext.source(operator,transformerAspectClass); 
	    			    	
	    		OrderedCheapMultiMap params = ta.getParameters();
				
				// For a stylesheet with one undeclared param x this builds <meta><desc>Tolerant
				// XSLT
				// Parameters</desc><params><param><name>x</name><class>org.w3c.dom.Document</class></param></params></meta>.
				StringBuilder sb = new StringBuilder(128);
				sb.append("<meta>");
				sb.append("<desc>Tolerant XSLT Parameters</desc>");
				sb.append("<params>");
				for (int i=0;i< params.size();i++)
				{
					sb.append("<param>");
					sb.append("<name>");
					String name = (String)params.getKey(i);
					sb.append(name);
					sb.append("</name>");
					sb.append("<class>");
					sb.append(((Class)params.getValue(i)).getName());
					sb.append("</class>");
					sb.append("</param>");
				}
				sb.append("</params>");
				sb.append("</meta>");
				MetaRepresentationImpl metaImpl = new MetaRepresentationImpl(id.toString(),sb.toString(),null,null);
				aContext.createResponseFrom(metaImpl);
			}
		}
	}

	
}
