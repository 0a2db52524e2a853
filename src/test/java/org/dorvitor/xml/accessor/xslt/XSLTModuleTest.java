/*
 * Runs the XSLT accessors end to end through Kernel. Helpers write stylesheets and inputs into a
 * temporary folder and build active:xslt or active:xsltc identifiers from their file URIs. Each
 * test then checks the returned representation, mime type, parameter list, meta XML or
 * NKFException.
 */
package org.dorvitor.xml.accessor.xslt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dorvitor.layer0.Kernel;
import org.dorvitor.layer0.meta.impl.MetaRepresentationImpl;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.HDSNode;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.util.OrderedCheapMultiMap;
import org.dorvitor.xml.representation.IRepSAX;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Each job through the kernel, as its main starts it from module.xml. */
public class XSLTModuleTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Returns the file's URI so it can serve as an argument value. Writing the same name again
	 * overwrites the file, which transform relies on for in.xml and s.xsl.
	 */
	private String file(String aName, String aText) throws Exception {
		File file = new File(mFolder.getRoot(), aName);
		Files.writeString(file.toPath(), aText);
		return file.toURI().toString();
	}

	/**
	 * Wraps a body in an XSLT 1.0 stylesheet element with everything on a single line.
	 */
	private static String xsl(String aBody) {
		return "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" + aBody + "</xsl:stylesheet>";
	}

	/**
	 * aArguments is either empty or starts with "+". For example, type xslt with no arguments
	 * requests active:xslt+operand@URI-of-in.xml+operator@URI-of-s.xsl, where the operand is
	 * always element a holding b with text x.
	 */
	private Kernel.Response transform(String aType, String aStylesheet, String aArguments, Class aClass) throws Exception {
		String operand = file("in.xml", "<a><b>x</b></a>");
		return new Kernel().request("active:" + aType + "+operand@" + operand + "+operator@" + file("s.xsl", aStylesheet) + aArguments, aClass);
	}

	/**
	 * Returns the NKFException thrown by a plain xslt transform of the body. Any other exception
	 * escapes, and a normal return fails the test.
	 */
	private NKFException failure(String aStylesheet) throws Exception {
		try {
			transform("xslt", xsl(aStylesheet), "", String.class);
		} catch (NKFException e) {
			return e;
		}
		throw new AssertionError("no NKFException");
	}

	@Test
	public void compilesParametersMimeTypeAndCompiledForm() throws Exception {
		String style = file("s.xsl", xsl("<xsl:output method='text'/><xsl:param name='b'/><xsl:param name='a' nk:class='java.lang.String' xmlns:nk='urn:nk'/>"));
		RepXSLTransformer rep = (RepXSLTransformer) new Kernel().request(style, RepXSLTransformer.class).getRepresentation();
		// This compares exact classes, so a subclass would not pass.
		assertEquals(RepXSLTransformer.class, rep.getClass());
		assertNotNull(rep.getTemplate());
		assertEquals("text/plain", rep.getMimeType());
		OrderedCheapMultiMap params = rep.getParameters();
		// Parameters keep their declaration order. b has no nk:class and defaults to Document,
		// while a is declared as String.
		assertEquals(2, params.size());
		assertEquals("b", params.getKey(0));
		assertEquals(Document.class, params.getValue(0));
		assertEquals("a", params.getKey(1));
		assertEquals(String.class, params.getValue(1));
		// The same stylesheet file also becomes a RepCompiledXSLTransformer when that class is
		// requested.
		assertTrue(new Kernel().request(style, RepCompiledXSLTransformer.class).getRepresentation() instanceof RepCompiledXSLTransformer);
	}

	@Test
	public void transformsToStringBytesAndDocumentOnBothTypes() throws Exception {
		// Both accessor types must give the same results for the html, text and xml output
		// methods.
		for (String type : new String[] { "xslt", "xsltc" }) {
			Kernel.Response html = transform(type, xsl("<xsl:output method='html'/><xsl:template match='/'><p><xsl:value-of select='a/b'/></p></xsl:template>"), "", String.class);
			assertEquals("text/html", html.getMimeType());
			assertEquals("<p>x</p>", ((String) html.getRepresentation()).trim());
			Kernel.Response text = transform(type, xsl("<xsl:output method='text'/><xsl:template match='/'>\u00e9<xsl:value-of select='a/b'/></xsl:template>"), "", IBinaryStreamRepresentation.class);
			assertEquals("text/plain", text.getMimeType());
			// The text output must encode U+00E9 as its two UTF-8 bytes, followed by x.
			assertArrayEquals("\u00e9x".getBytes(StandardCharsets.UTF_8), ((IReadableBinaryStreamRepresentation) text.getRepresentation()).getInputStream().readAllBytes());
			// With the default xml method, a Document request gets the result tree itself, with
			// mime type text/xml.
			Kernel.Response xml = transform(type, xsl("<xsl:template match='/'><r><xsl:value-of select='a/b'/></r></xsl:template>"), "", Document.class);
			assertEquals("text/xml", xml.getMimeType());
			assertEquals("x", ((Document) xml.getRepresentation()).getDocumentElement().getTextContent());
		}
	}

	@Test
	public void setsDeclaredParametersAsTheirClassElseDefaults() throws Exception {
		String arguments = "+a@" + file("a.txt", "A") + "+b@" + file("b.xml", "<v>B</v>");
		String withNK = "<xsl:param name='a' nk:class='java.lang.String' xmlns:nk='urn:nk'/><xsl:param name='b'/><xsl:param name='c' select='\"C\"'/>"
				+ "<xsl:template match='/'><r><xsl:value-of select='concat($a, $b/v, $c)'/></r></xsl:template>";
		// The expected value is ABC: $a is the text A as a String, $b/v selects B in the parsed
		// b.xml, and c, given no argument, keeps its select default C.
		assertTrue(((String) transform("xslt", xsl(withNK), arguments, String.class).getRepresentation()).contains("<r>ABC</r>"));
		String withoutNK = "<xsl:param name='b'/><xsl:template match='/'><r><xsl:value-of select='$b/v'/></r></xsl:template>";
		// Here only b is declared, so the extra a argument has no effect and r holds just B.
		assertTrue(((String) transform("xslt", xsl(withoutNK), arguments, String.class).getRepresentation()).contains("<r>B</r>"));
	}

	@Test
	public void takesDocumentHDSAndSAXOperands() throws Exception {
		String style = file("s.xsl", xsl("<xsl:param name='p' nk:class='java.lang.String' xmlns:nk='urn:nk'/><xsl:template match='/'><r><xsl:value-of select='concat(a/b, $p)'/></r></xsl:template>"));
		String operand = "<a><b>x</b></a>";
		Kernel kernel = new Kernel();
		// The same operand is stored three times, in DOM, HDS and SAX form, each under its own
		// res: identifier.
		kernel.put("res:/dom", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(operand))));
		kernel.put("res:/hds", new HDSNode("a", null, new HDSNode("b", "x")));
		// The lambda reparses the string on every call, so the SAX operand can be replayed any
		// number of times.
		kernel.put("res:/sax", (IRepSAX) handler -> {
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(operand)));
		});
		String arguments = "+operator@" + style + "+p@" + file("p.txt", "!");
		for (String form : new String[] { "dom", "hds" }) {
			// The DOM and HDS operands both give r holding x from the operand followed by ! from
			// p.
			assertTrue(form, ((String) kernel.request("active:xslt+operand@res:/" + form + arguments, String.class).getRepresentation()).contains("<r>x!</r>"));
		}
		// Requesting Object lets the SAX result come back in its own form rather than being
		// converted.
		Kernel.Response sax = kernel.request("active:xslt+operand@res:/sax" + arguments, Object.class);
		// A result produced from a SAX operand must be marked no-cache.
		assertTrue(sax.isNoCache());
		StringWriter out = new StringWriter();
		TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
		handler.setResult(new StreamResult(out));
		((IRepSAX) sax.getRepresentation()).toContentHandler(handler);
		assertTrue(out.toString(), out.toString().contains("<r>x!</r>"));
	}

	@Test
	public void describesParametersOnlyWhenEveryArgumentIsGiven() throws Exception {
		String style = file("s.xsl", xsl("<xsl:param name='b'/><xsl:param name='a' nk:class='java.lang.String' xmlns:nk='urn:nk'/>"));
		Kernel kernel = new Kernel();
		// res:/x is never put, so describing the xsltc request must not source its operand. The
		// params list follows declaration order, with Document for b.
		String xml = ((MetaRepresentationImpl) kernel.meta("active:xsltc+operand@res:/x+operator@" + style).getRepresentation()).getXML();
		assertTrue(xml, xml.contains("<params><param><name>b</name><class>org.w3c.dom.Document</class></param><param><name>a</name><class>java.lang.String</class></param></params>"));
		// Without the operator argument no meta is given, so null comes back.
		assertNull(kernel.meta("active:xslt+operand@res:/x"));
	}

	@Test
	public void reportsCompileFailureWithLineAndColumn() throws Exception {
		// An xsl:value-of without its required select attribute fails at compile time.
		NKFException e = failure("<xsl:template match='/'><xsl:value-of/></xsl:template>");
		assertEquals("Failed to compile XSL", e.getMessage());
		// The detail must be exactly of the form line: N, column: M, such as line: 1, column: 42.
		assertTrue(e.getDetail(), e.getDetail().matches("line: \\d+, column: \\d+"));
	}

	@Test
	public void resolvesIncludeDocumentAndDTDRelativeToStylesheet() throws Exception {
		// These files sit next to s.xsl, so the relative hrefs and the DTD's system id resolve
		// against the stylesheet's folder.
		file("inc.xsl", xsl("<xsl:template name='inc'>I</xsl:template>"));
		file("data.xml", "<d>D</d>");
		file("ent.dtd", "<!ENTITY e 'E'>");
		String style = "<xsl:include href='inc.xsl'/><xsl:template match='/'><r>&e;<xsl:call-template name='inc'/><xsl:value-of select=\"document('data.xml')/d\"/></r></xsl:template>";
		String result = (String) transform("xslt", "<!DOCTYPE xsl:stylesheet SYSTEM 'ent.dtd'>" + xsl(style), "", String.class).getRepresentation();
		assertTrue(result, result.contains("<r>EID</r>"));
	}

	@Test
	public void reportsTransformFailureWithLocation() throws Exception {
		// terminate='yes' aborts the transform at run time.
		assertEquals("Unhandled Exception in XSLT", failure("<xsl:template match='/'><xsl:message terminate='yes'>stop</xsl:message></xsl:template>").getMessage());
		// In XSLT 1.0, giving apply-templates a string where it needs a node-set is a run-time
		// error.
		NKFException e = failure("<xsl:template match='/'><xsl:apply-templates select=\"'s'\"/></xsl:template>");
		assertEquals("Unhandled Exception in XSLT", e.getMessage());
		// xsl() keeps the whole stylesheet on one line, so the reported location is always Line#:
		// 1.
		assertTrue(e.getLocation(), e.getLocation().contains("Line#: 1"));
	}
}
