/*
 * Reads an XSLT stylesheet once and keeps three things derived from it: a reusable Templates, the
 * output MIME type, and the stylesheet's top-level parameters mapped to Java classes. The
 * constructor gets a DOM of the stylesheet, parsing the stream when no Document is given. It
 * queries that DOM with XPath for xsl:output and xsl:param, then opens a fresh stream from the
 * representation and compiles it through SAX. The object is also the factory's ErrorListener, so
 * diagnostics raised while compiling become exceptions. All state is set in the constructor; the
 * rest are getters.
 */
package org.dorvitor.xml.accessor.xslt;

import java.io.IOException;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.util.OrderedCheapMultiMap;
import org.dorvitor.layer0.util.RequestScopeClassLoader;
import org.dorvitor.xml.util.NKFEntityResolver;
import org.dorvitor.xml.util.XMLUtils;
import org.dorvitor.xml.xda.DOMXDA;
import org.dorvitor.xml.xda.IXDAReadOnly;
import org.dorvitor.xml.xda.IXDAReadOnlyIterator;
import org.dorvitor.xml.xda.XPathLocationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RepXSLTransformer implements ErrorListener {
	private Templates mTemplate;
	/**
	 * Maps each xsl:param name to the Class its argument is sourced as, filled in document order
	 * by the constructor.
	 */
	private OrderedCheapMultiMap mParameters;
	/**
	 * Stays text/xml unless xsl:output declares method html or text; method xml or any other value
	 * keeps it.
	 */
	private String mMime="text/xml";

	
	protected RepXSLTransformer(INKFRequestContext aContext, IReadableBinaryStreamRepresentation aFrom, Document aFromDoc, URIResolver aResolver, String aSystemId) throws TransformerConfigurationException, IOException, Exception {	
		this(aContext,aFrom,aFromDoc,aResolver, aSystemId, false);
	}
	
	/**
	 * aFrom must be readable more than once: its stream is opened for parsing when aFromDoc is
	 * null, again for the templates, and a third time if the first compile fails.
	 */
	protected RepXSLTransformer(INKFRequestContext aContext, IReadableBinaryStreamRepresentation aFrom, Document aFromDoc, URIResolver aResolver, String aSystemId, boolean aCompiled) throws TransformerConfigurationException, IOException, Exception {
		if (aFromDoc==null) {
			aFromDoc = XMLUtils.parse(aFrom.getInputStream(),new NKFEntityResolver(aContext));
		}

		IXDAReadOnly xda = new DOMXDA(aFromDoc,false);
		
		
		try
		{
			// An XPathLocationException from either query lands in the catch below and leaves the
			// default MIME type in place.
			if (xda.isTrue("/*/xsl:output"))
			{
				String method = xda.getText("/*/xsl:output/@method",false);
				if (method.equals("html"))
				{
					mMime="text/html";
				} else if (method.equals("text"))
				{
					mMime="text/plain";
				}
			}
		}catch (XPathLocationException e)
		{
			// no output method declared, keep the default mime type
		}
		
		mParameters = new OrderedCheapMultiMap(2);
		// Only xsl:param elements directly under the root that carry a name are read, so params
		// declared inside templates are not listed.
		IXDAReadOnlyIterator i = xda.readOnlyIterator("/*/xsl:param[@name]");
		while (i.hasNext())
		{
			i.next();
			String name = i.getText("@name",false);
			String type = null;
			//default behaviour is to set the lack of declared class to Document
			try
			{
				// With no nk:class attribute the lookup throws, so <xsl:param name="x"/> maps x to
				// org.w3c.dom.Document.
				type = i.getText("@nk:class",true);
			}catch (XPathLocationException e)
			{
				type = "org.w3c.dom.Document";
			}
			// A class name the request-scope loader cannot find makes loadClass throw, which
			// aborts the whole constructor.
			mParameters.put(name,getClassFromSuperStack(type,aContext));
		}
		
		// aCompiled picks XSLTC's factory; otherwise the interpreting Xalan processor's factory is
		// used.
		TransformerFactory tf = aCompiled ? TransformerFactoryImpl.newInstance() : org.apache.xalan.processor.TransformerFactoryImpl.newInstance();

		tf.setURIResolver(aResolver);
		tf.setErrorListener(this);
		
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setEntityResolver(new NKFEntityResolver(aContext));
		reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);
		
		InputSource src = new InputSource(aFrom.getInputStream());
		// The system id gives the stylesheet a base, so relative include and import hrefs reach
		// the URI resolver resolved against it.
		src.setSystemId(aSystemId);
		Source source = new SAXSource(reader,src);
		try
		{
			mTemplate = tf.newTemplates(source);
		}catch (TransformerException e)
		{
			e.printStackTrace();
			//Fall back to line-col positions
			source = new StreamSource(aFrom.getInputStream(),aSystemId);
			// The source-location attribute asks Xalan to record line and column data; if this
			// second compile also fails, its exception propagates to the caller.
			tf.setAttribute("http://xml.apache.org/xalan/properties/source-location", true);
			mTemplate = tf.newTemplates(source);
		}

	}

	
	public Templates getTemplate()
	{
		return mTemplate;
	}
	
	public OrderedCheapMultiMap getParameters()
	{
		return mParameters;
	}
	
	public String getMimeType()
	{
		return mMime;
	}
	
	//loads the named class through the class loader of the current request scope
		private Class getClassFromSuperStack(String classname, INKFRequestContext aContext) throws Exception
		{
			// A new loader is built on each call, so every parameter type is resolved against the
			// scope of the current kernel request.
			ClassLoader cl = new RequestScopeClassLoader(aContext.getKernelContext().getThisKernelRequest().getRequestScope());
			return cl.loadClass(classname);
		}
		
		/**
		 * Each of the three callbacks rethrows, warnings included, so any diagnostic makes
		 * newTemplates fail instead of being logged.
		 */
		@Override
		public void error(TransformerException exception)
				throws TransformerException {
			throw exception;
			
		}

		@Override
		public void fatalError(TransformerException exception)
				throws TransformerException {
			throw exception;
			
		}

		@Override
		public void warning(TransformerException exception)
				throws TransformerException {
			throw exception;
			
		}
	
}
