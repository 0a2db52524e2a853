// Stand-in for the kernel that hosts this module: it loads module.xml and runs requests.
package org.dorvitor.layer0;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dorvitor.layer0.meta.IdentifierGrammar;
import org.dorvitor.layer0.meta.impl.MetaRepresentationImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;
import org.dorvitor.urii.IIdentifier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Kernel {
	private final Map<String, StandardAccessorImpl> mAccessors = new HashMap<>();
	private final List<StandardTransreptorImpl> mTransreptors = new ArrayList<>();
	private final Map<String, Object> mResources = new HashMap<>();

	/** Creates each class module.xml names and binds each accessor to its identifiers. */
	public Kernel() throws Exception {
		NodeList endpoints = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/module.xml")).getElementsByTagName("*");
		for (int i = 1; i < endpoints.getLength(); i++) {
			Element element = (Element) endpoints.item(i);
			Object endpoint = Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
			if (endpoint instanceof StandardTransreptorImpl) {
				mTransreptors.add((StandardTransreptorImpl) endpoint);
			} else {
				for (String id : element.getAttribute("identifiers").split(" ")) {
					mAccessors.put(id, (StandardAccessorImpl) endpoint);
				}
			}
		}
	}

	/** Holds a representation that a request for the identifier gives back as it is. */
	public void put(String aIdentifier, Object aRepresentation) {
		mResources.put(aIdentifier, aRepresentation);
	}

	/** The accessor's onSource, or with aMeta its onMeta, whose primary is the identifier; null where it sets no response. */
	private Response active(String aIdentifier, Class aClass, boolean aMeta) throws Exception {
		OrderedCheapMultiStringMap arguments = new IdentifierGrammar().parse(aIdentifier);
		StandardAccessorImpl accessor = mAccessors.get("active:" + arguments.get("activeType"));
		if (accessor == null) {
			throw new NKFException("Request Resolution Failure", aIdentifier, null);
		}
		Context context = new Context(aIdentifier, aClass, arguments, aMeta ? new IIdentifier() {
			public String toString() {
				return aIdentifier;
			}
		} : null);
		if (aMeta) {
			accessor.onMeta(context);
		} else {
			accessor.onSource(context);
		}
		return context.mResponse;
	}

	public Response meta(String aIdentifier) throws Exception {
		return active(aIdentifier, Object.class, true);
	}

	/** Requests the identifier as the class, converting the representation where it is of another. */
	public Response request(String aIdentifier, Class aClass) throws Exception {
		Response response;
		if (aIdentifier.startsWith("active:")) {
			response = active(aIdentifier, aClass, false);
		} else if (aIdentifier.startsWith("file:")) {
			response = new Response(new ByteArrayRepresentation(Files.readAllBytes(Paths.get(new URI(aIdentifier))), "UTF-8"));
		} else if (mResources.containsKey(aIdentifier)) {
			response = new Response(mResources.get(aIdentifier));
		} else {
			throw new NKFException("Request Resolution Failure", aIdentifier, null);
		}
		response.mRepresentation = convert(aIdentifier, response.mRepresentation, aClass);
		return response;
	}

	/** A transreptor that declares the class, else bytes or HDS to Document, bytes to String, or String or Document to bytes. */
	public Object convert(String aIdentifier, Object aRepresentation, Class aClass) throws Exception {
		if (aClass.isInstance(aRepresentation)) {
			return aRepresentation;
		}
		for (StandardTransreptorImpl transreptor : mTransreptors) {
			if (transreptor.getToRepresentations().contains(aClass)) {
				Context context = new Context(aIdentifier, aClass, null, aRepresentation);
				transreptor.onTransrept(context);
				return context.mResponse.mRepresentation;
			}
		}
		if (aRepresentation instanceof IHDSNode && aClass == Document.class) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toElement(document, (IHDSNode) aRepresentation));
			return document;
		}
		if (aRepresentation instanceof IReadableBinaryStreamRepresentation) {
			InputStream stream = ((IReadableBinaryStreamRepresentation) aRepresentation).getInputStream();
			if (aClass == String.class) {
				return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (aClass == Document.class) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				return factory.newDocumentBuilder().parse(stream, aIdentifier);
			}
		}
		if (aRepresentation instanceof String && aClass.isAssignableFrom(ByteArrayRepresentation.class)) {
			return new ByteArrayRepresentation(((String) aRepresentation).getBytes(StandardCharsets.UTF_8), "UTF-8");
		}
		if (aRepresentation instanceof Document && aClass.isAssignableFrom(ByteArrayRepresentation.class)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource((Document) aRepresentation), new StreamResult(bytes));
			return new ByteArrayRepresentation(bytes.toByteArray(), "UTF-8");
		}
		throw new NKFException("No transreption from " + aRepresentation.getClass().getName() + " to " + aClass.getName(), aIdentifier, null);
	}

	private static Element toElement(Document aDocument, IHDSNode aNode) {
		Element element = aDocument.createElement(aNode.getName());
		if (aNode.getValue() != null) {
			element.setTextContent(aNode.getValue().toString());
		}
		for (IHDSNode child : aNode.getChildren()) {
			element.appendChild(toElement(aDocument, child));
		}
		return element;
	}

	/** IDENTIFIER [CLASS]: prints the response's mime type, then its representation. META IDENTIFIER: prints the meta's XML. */
	public static void main(String[] aArgs) throws Exception {
		Kernel kernel = new Kernel();
		try {
			if (aArgs[0].equals("META")) {
				Response meta = kernel.meta(aArgs[1]);
				if (meta == null) {
					System.err.println("No meta for " + aArgs[1]);
					System.exit(1);
				}
				System.out.println(((MetaRepresentationImpl) meta.mRepresentation).getXML());
				return;
			}
			Response response = kernel.request(aArgs[0], Class.forName(aArgs.length > 1 ? aArgs[1] : "java.lang.String"));
			System.out.println(response.getMimeType());
			Object bytes = kernel.convert(aArgs[0], response.mRepresentation, IReadableBinaryStreamRepresentation.class);
			System.out.writeBytes(((IReadableBinaryStreamRepresentation) bytes).getInputStream().readAllBytes());
			System.out.println();
		} catch (NKFException e) {
			Stream.of(e.getMessage(), e.getDetail(), e.getLocation()).filter(Objects::nonNull).forEach(System.err::println);
			System.exit(1);
		}
	}

	public static class Response implements INKFResponse {
		private Object mRepresentation;
		private String mMimeType;
		private boolean mNoCache;

		Response(Object aRepresentation) {
			mRepresentation = aRepresentation;
		}

		public Object getRepresentation() {
			return mRepresentation;
		}

		public void setNoCache() {
			mNoCache = true;
		}

		public void setMimeType(String aMimeType) {
			mMimeType = aMimeType;
		}

		public String getMimeType() {
			return mMimeType;
		}

		public boolean isNoCache() {
			return mNoCache;
		}
	}

	/** The context handed to an endpoint; it is also the request it serves. */
	private class Context implements INKFRequestContext, INKFRequestReadOnly, IKernelContext, IKernelRequest {
		private final String mIdentifier;
		private final Class mClass;
		private final OrderedCheapMultiStringMap mArguments;
		private final Object mPrimary;
		private String mCWU;
		private Response mResponse;

		Context(String aIdentifier, Class aClass, OrderedCheapMultiStringMap aArguments, Object aPrimary) {
			mIdentifier = aIdentifier;
			mClass = aClass;
			mArguments = aArguments;
			mPrimary = aPrimary;
		}

		/** arg:NAME is the value of argument NAME; a relative identifier resolves against the working URI. */
		private String resolve(String aIdentifier) {
			String id = aIdentifier.startsWith("arg:") ? getArgumentValue(aIdentifier.substring(4)) : aIdentifier;
			return (mCWU == null || id.matches("[a-z]+:.*")) ? id : URI.create(mCWU).resolve(id).toString();
		}

		public Object sourcePrimary(Class aClass) throws Exception {
			return convert(mIdentifier, mPrimary, aClass);
		}

		public void setCWU(String aCWU) {
			mCWU = aCWU;
		}

		public INKFRequestReadOnly getThisRequest() {
			return this;
		}

		public String getIdentifier() {
			return mIdentifier;
		}

		public Class getRepresentationClass() {
			return mClass;
		}

		public String getArgumentValue(String aName) {
			return mArguments.get(aName);
		}

		public Object getPrimary() {
			return mPrimary;
		}

		public INKFResponse createResponseFrom(Object aRepresentation) {
			return mResponse = new Response(aRepresentation);
		}

		public Object source(String aIdentifier, Class aClass) throws Exception {
			return request(resolve(aIdentifier), aClass).mRepresentation;
		}

		public INKFResponseReadOnly sourceForResponse(String aIdentifier) throws Exception {
			return request(resolve(aIdentifier), Object.class);
		}

		public boolean isResponseSet() {
			return mResponse != null;
		}

		public IKernelContext getKernelContext() {
			return this;
		}

		public IKernelRequest getThisKernelRequest() {
			return this;
		}

		public Kernel getRequestScope() {
			return Kernel.this;
		}
	}
}
