/*
 * Answers xpath queries against a DOM node through one JAXP XPath per instance, and the instance
 * itself serves as that XPath's namespace context. readOnlyIterator evaluates a node-set and wraps
 * it in a NodeIterator. That iterator is itself a DOMXDA whose current node moves with next(), so
 * the same query methods then work relative to each selected node in turn.
 */
package org.dorvitor.xml.xda;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** IXDAReadOnly over a DOM; prefixes in xpaths resolve against the namespaces the document declares. */
public class DOMXDA implements IXDAReadOnly, NamespaceContext {
	private final XPath mXPath = XPathFactory.newInstance().newXPath();
	protected Node mNode;

	public DOMXDA(Document aDocument, boolean aClone) {
		// A deep clone keeps this view apart from later changes to the caller's document.
		this(aClone ? aDocument.cloneNode(true) : aDocument);
	}

	private DOMXDA(Node aNode) {
		mNode = aNode;
		// Because prefixes are looked up through mNode, the bindings in scope change as an
		// iterator moves.
		mXPath.setNamespaceContext(this);
	}

	private Object evaluate(String aXPath, QName aType) throws XPathLocationException {
		try {
			return mXPath.evaluate(aXPath, mNode, aType);
		} catch (XPathExpressionException e) {
			throw new XPathLocationException(aXPath, e);
		}
	}

	@Override
	public boolean isTrue(String aXPath) throws XPathLocationException {
		return (Boolean) evaluate(aXPath, XPathConstants.BOOLEAN);
	}

	@Override
	public String getText(String aXPath, boolean aTrim) throws XPathLocationException {
		// NODE yields the first selected node in document order, or null when nothing matches.
		Node node = (Node) evaluate(aXPath, XPathConstants.NODE);
		if (node == null) {
			throw new XPathLocationException(aXPath, null);
		}
		String text = node.getTextContent();
		return aTrim ? text.trim() : text;
	}

	@Override
	public IXDAReadOnlyIterator readOnlyIterator(String aXPath) throws XPathLocationException {
		return new NodeIterator((NodeList) evaluate(aXPath, XPathConstants.NODESET));
	}

	@Override
	public String getNamespaceURI(String aPrefix) {
		// lookupNamespaceURI searches the node and its ancestors for a declaration; on a Document
		// it starts at the document element.
		return mNode.lookupNamespaceURI(aPrefix);
	}

	@Override
	public String getPrefix(String aNamespaceURI) {
		return mNode.lookupPrefix(aNamespaceURI);
	}

	@Override
	public Iterator<String> getPrefixes(String aNamespaceURI) {
		return null;
	}

	private static class NodeIterator extends DOMXDA implements IXDAReadOnlyIterator {
		private final NodeList mNodes;
		/**
		 * An index of -1 means the cursor is before the first node, so hasNext and then next must
		 * come before any query.
		 */
		private int mIndex = -1;

		NodeIterator(NodeList aNodes) {
			super((Node) null);
			mNodes = aNodes;
		}

		@Override
		public boolean hasNext() {
			return mIndex + 1 < mNodes.getLength();
		}

		@Override
		public void next() {
			mNode = mNodes.item(++mIndex);
		}
	}
}
