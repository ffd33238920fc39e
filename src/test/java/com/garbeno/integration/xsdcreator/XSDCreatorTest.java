/*
 * Tests for XSDCreator, which turns an XSDObject of components, fields, keys and user properties
 * into an XML schema string or file. Each path first calls buildHierarchy to validate the
 * components and order them from the root down, then CreateXSDString or createXSD renders the
 * result. The generate flag "N" or "Y" decides whether a component without a usable user key fails
 * or receives a generated key. The account fixture lists the Contact child before its Account
 * root, so the ordering step is always exercised.
 */
package com.garbeno.integration.xsdcreator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garbeno.eai.SiebelBusinessServiceException;
import com.garbeno.integration.common.XSDCompField;
import com.garbeno.integration.common.XSDCompKey;
import com.garbeno.integration.common.XSDComponent;
import com.garbeno.integration.common.XSDObject;

class XSDCreatorTest {

	@TempDir
	File dir;

	/**
	 * Wraps the arguments in a Vector, the collection type the model constructors are given here.
	 */
	@SafeVarargs
	static <T> Vector<T> vec(T... items) {
		return new Vector<T>(Arrays.asList(items));
	}

	static Properties props(String k, String v) {
		Properties p = new Properties();
		p.setProperty(k, v);
		return p;
	}

	static XSDCompField field(String name) {
		// A text element whose name, tag and external name all equal the given name; it is
		// optional and has no user properties, so it renders with minOccurs 0.
		return new XSDCompField(name, "DTYPE_TEXT", "Element", name, name, null, false, null);
	}

	static XSDComponent comp(String name, String parent, Vector<XSDCompKey> keys) {
		// A minimal component with one Name field and the given parent and keys, used by the error
		// cases.
		return new XSDComponent(name, parent, name, name, "One", null, vec(field("Name")), keys);
	}

	/** Account (root) > Contact, the child listed first; Contact's key uses the field contactKeyField. */
	static XSDObject account(String contactKeyField) {
		XSDCompField name = field("Name");
		XSDCompField id = new XSDCompField("Id", "DTYPE_INTEGER", "Attribute", "Id", null, null, true, null);
		XSDComponent acc = new XSDComponent("Account", null, "Account", "Account", "One or More", props("Prop", "pv"),
				vec(name, id), vec(new XSDCompKey("Account Key", "UserKey", null, vec(name))));
		XSDCompField last = new XSDCompField("Last Name", "DTYPE_DATE", "Element", "LastName", "Last Name", "Calculated",
				true, props("FP", "fv"));
		XSDComponent con = new XSDComponent("Contact", "Account", "Contact", "Contact", "Zero or More", null, vec(last),
				vec(new XSDCompKey("CK", "UserKey", "3", vec(field(contactKeyField)))));
		// The Order Type property becomes the Order_Type element with default x, because the space
		// turns into an underscore.
		return new XSDObject("Test Account", "ListOfTest", "1", "0", props("Order Type", "x"), vec(con, acc));
	}

	static String xsd(XSDObject xo, String gen) throws Exception {
		XSDCreator c = new XSDCreator();
		// The renderer reads the hierarchy that buildHierarchy returned, so both calls use one
		// XSDCreator.
		return c.CreateXSDString(c.buildHierarchy(xo), gen);
	}

	@Test
	void createsSchemaStringAndFile() throws Exception {
		XSDObject xo = account("Last Name");
		String s = xsd(xo, "N");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// A namespace-aware parse proves the output is well-formed before the substring checks
		// run.
		dbf.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
		// Fragments must match exactly, including the \r\n breaks, attribute order and spacing
		// such as the double space before fieldType. Account's type must come before Contact's
		// even though the input listed Contact first.
		for (String part : new String[] {
				"targetNamespace=\"http://www.garbeno.com/xml/TestAccount\" ",
				"xsdLocal:minorVersion=\"0\" xsdLocal:majorVersion=\"1\" xsdLocal:enforceCompatibility=\"true\" "
						+ "xsdLocal:baseIntegrationObject=\"Test Account\">",
				"<xsd:element name=\"Account\" type=\"xsdLocal:Account\" minOccurs=\"0\" maxOccurs=\"unbounded\" />",
				"<xsd:element name=\"Order_Type\" type=\"xsdLocal:UserProperty\" minOccurs=\"1\" maxOccurs=\"1\" default=\"x\"/>",
				"<xsd:complexType name=\"Account\" externalName=\"Account\">\r\n<xsd:sequence>\r\n"
						+ "<xsd:element name=\"Name\" type=\"xsd:string\" externalName=\"Name\" minOccurs=\"0\" maxOccurs=\"1\"/>\r\n"
						+ "<xsd:element name=\"Contact\" type=\"xsdLocal:Contact\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\r\n"
						+ "<xsd:element name=\"AccountKey\" type=\"xsdLocal:AccountUserKey0\" minOccurs=\"0\" maxOccurs=\"1\"/>\r\n"
						+ "<xsd:element name=\"Prop\" type=\"xsdLocal:UserProperty\" minOccurs=\"1\" maxOccurs=\"1\" default=\"pv\"/>\r\n"
						+ "</xsd:sequence>\r\n<xsd:attribute name=\"Id\" type=\"xsd:integer\"/>\r\n</xsd:complexType>\r\n"
						+ "<xsd:complexType name=\"Contact\" externalName=\"Contact\" parentIntegrationComponent=\"Account\">",
				"<xsd:element name=\"LastName\" type=\"xsd:date\" externalName=\"Last Name\"  fieldType=\"Calculated\" "
						+ "minOccurs=\"1\" maxOccurs=\"1\"/>\r\n<xsd:element name=\"FP\" type=\"xsdLocal:FieldUserProperty\"",
				"<xsd:element name=\"CK\" type=\"xsdLocal:ContactUserKey3\"",
				"<xsd:complexType name=\"AccountUserKey0\">\r\n<xsd:sequence>\r\n"
						+ "<xsd:element name=\"Name\" type=\"xsd:string\" minOccurs=\"1\" maxOccurs=\"1\"/>",
				"<xsd:complexType name=\"ContactUserKey3\">",
				"<xsd:complexType name=\"UserProperty\"", "<xsd:complexType name=\"FieldUserProperty\"" })
			assertTrue(s.contains(part), part + "\n---\n" + s);
		assertTrue(s.endsWith("</xsd:schema>"));
		// without a base object name the schema start tag is still closed
		XSDObject noBase = account("Last Name");
		noBase.setBaseXOName("");
		dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xsd(noBase, "N").getBytes(StandardCharsets.UTF_8)));
		// the generated sequence is written back into the key
		assertEquals("0", xo.getXsdComponents().get(0).getXcKeys().get(0).getKeySequence());

		// For this object, createXSD without a flag writes exactly the text that CreateXSDString
		// built with N.
		File f = new File(dir, "a.xsd");
		XSDCreator c = new XSDCreator();
		c.createXSD(f.getPath(), c.buildHierarchy(account("Last Name")));
		assertEquals(s, Files.readString(f.toPath()));

		// a file that cannot be written is reported to the caller
		XSDCreator c2 = new XSDCreator();
		assertThrows(SiebelBusinessServiceException.class,
				() -> c2.createXSD(new File(dir, "no/a.xsd").getPath(), c2.buildHierarchy(account("Last Name"))));
	}

	@Test
	void hierarchyErrorsUseCatalogueText() {
		XSDObject noComps = new XSDObject();
		// An empty parent name counts like null, so A and B are both roots.
		XSDObject twoRoots = new XSDObject("X", "X", null, null, null, vec(comp("A", null, null), comp("B", "", null)));
		XSDObject noParent = new XSDObject("X", "X", null, null, null, vec(comp("A", null, null), comp("B", "Nope", null)));
		XSDObject keyNoFields = new XSDObject("X", "X", null, null, null,
				vec(comp("A", null, vec(new XSDCompKey("K1", "UserKey", "1", null)))));
		// Each message sits at the same index as its object in xos, so the two arrays must stay
		// aligned.
		String[][] cases = {
				{ "The XSDObject does not contain any XSDComponents." },
				{ "The XSDObject has more than one root XSDComponent." },
				{ "The parent XSDComponent of a selected XSDComponent was not found." },
				{ "The key K1 of the component A has no fields." } };
		XSDObject[] xos = { noComps, twoRoots, noParent, keyNoFields };
		for (int i = 0; i < xos.length; i++) {
			XSDObject xo = xos[i];
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new XSDCreator().buildHierarchy(xo));
			assertEquals(cases[i][0], e.getMessage());
		}
	}

	@Test
	void componentWithoutUsableUserKey() throws Exception {
		// With N, a Contact key on a field the component lacks leaves no usable user key, and the
		// error names the component.
		SiebelBusinessServiceException e = assertThrows(SiebelBusinessServiceException.class,
				() -> xsd(account("Missing"), "N"));
		assertTrue(e.getErrorMessage().contains("Integration Component : 'Contact'"), e.getErrorMessage());
		File f = new File(dir, "n.xsd");
		XSDCreator n = new XSDCreator();
		XSDObject missing = n.buildHierarchy(account("Missing"));
		// The failure happens before the file is created, so nothing is left on disk.
		assertThrows(SiebelBusinessServiceException.class, () -> n.createXSD(f.getPath(), missing));
		assertFalse(f.exists());

		// "Y" adds the generated key, built on the field whose XML tag holds "name"
		XSDCreator c = new XSDCreator();
		c.createXSD(f.getPath(), c.buildHierarchy(account("Missing")), "Y");
		String s = Files.readString(f.toPath());
		// Generated key numbering starts at 0, giving ContactUserKey0, and the unusable key with
		// sequence 3 is dropped.
		assertTrue(s.contains("<xsd:element name=\"V77Wizard-GeneratedUserKey1\" type=\"xsdLocal:ContactUserKey0\""), s);
		assertTrue(s.contains("<xsd:complexType name=\"ContactUserKey0\">\r\n<xsd:sequence>\r\n"
				+ "<xsd:element name=\"LastName\" type=\"xsd:string\" minOccurs=\"1\" maxOccurs=\"1\"/>"), s);
		assertFalse(s.contains("ContactUserKey3"));
	}
}
