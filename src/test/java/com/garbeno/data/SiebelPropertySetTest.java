/*
 * Unit tests that check SiebelPropertySet and SiebelException through their public calls. The
 * first test builds a typed set with a string child and a byte child, then checks the accessors,
 * property iteration, the indented toString dump, removal and reset. The checks run in that order
 * because the later ones depend on earlier changes. The second test round-trips a tree through
 * encodeAsString and three copy routes and confirms the copies are deep. The third wraps single
 * and chained CSSException instances and checks the codes, messages and tagged text that
 * SiebelException derives from them.
 */
package com.garbeno.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.garbeno.common.common.CSSException;

class SiebelPropertySetTest {

	static final String NL = System.getProperty("line.separator");

	@Test
	void buildAndInspect() {
		SiebelPropertySet ps = new SiebelPropertySet();
		ps.setType("Order");
		ps.setValue("v");
		ps.setProperty("Id", "7");
		// A null value is accepted here and read back later as an empty string, as the Note
		// assertion shows.
		ps.setProperty("Note", null);
		SiebelPropertySet line = new SiebelPropertySet();
		line.setType("Line");
		line.setProperty("Qty", "2");
		// addChild returns the index where the child was placed, so the first child gets 0 and the
		// second gets 1.
		assertEquals(0, ps.addChild(line));
		SiebelPropertySet bin = new SiebelPropertySet();
		bin.setType("Bin");
		bin.setByteValue(new byte[] { 1, 2 });
		assertEquals(1, ps.addChild(bin));

		assertEquals("Order", ps.getType());
		assertEquals("v", ps.getValue());
		assertTrue(ps.isStringValue());
		assertFalse(ps.getChild(1).isStringValue());
		assertEquals("", ps.getProperty("Note"));
		assertTrue(ps.propertyExists("Id"));
		assertEquals(2, ps.getChildCount());
		assertEquals("2", ps.getChild(0).getProperty("Qty"));

		Set<String> names = new HashSet<String>();
		// getFirstProperty restarts the name cursor and getNextProperty advances it. Both return
		// an empty string once the names run out, which ends the loop. The order is not relied on,
		// so the names are collected in a set.
		for (String n = ps.getFirstProperty(); !n.equals(""); n = ps.getNextProperty())
			names.add(n);
		assertEquals(Set.of("Id", "Note"), names);
		// Once exhausted, the cursor stays at the end, so a further call still yields an empty
		// string.
		assertEquals("", ps.getNextProperty());

		String dump = ps.toString();
		assertTrue(dump.startsWith("> Value = v" + NL), dump);
		assertTrue(dump.contains("> Type = Order" + NL + "> "), dump);
		// Each nesting level adds one "- " prefix, and children are numbered from 1, so index 0
		// prints as #1 at level 1. A child with no value prints an empty Value line.
		assertTrue(dump.contains("- > Child property set #1 at level 1:" + NL + "- > Value = " + NL + "- > Type = Line" + NL
				+ "- > Qty = 2" + NL), dump);
		// A byte value prints as an array of at most its first 50 bytes; here both bytes appear.
		assertTrue(dump.contains("- > Child property set #2 at level 1:" + NL + "- > Value (first 50 bytes) = [1, 2]"), dump);

		assertTrue(ps.removeProperty("Note"));
		assertFalse(ps.removeProperty("Note"));
		// Removing index 0 shifts Bin down to index 0, as the next check shows. An index past the
		// end returns false instead of throwing.
		assertTrue(ps.removeChild(0));
		assertFalse(ps.removeChild(5));
		assertEquals("Bin", ps.getChild(0).getType());
		ps.reset();
		assertEquals(0, ps.getPropertyCount() + ps.getChildCount());
		assertEquals("", ps.getType());
	}

	@Test
	void encodedStringConstructorAndCopies() throws Exception {
		SiebelPropertySet src = new SiebelPropertySet();
		src.setType("A");
		src.setProperty("p", "1");
		SiebelPropertySet c = new SiebelPropertySet();
		c.setType("C");
		c.setByteValue(new byte[] { 9 });
		src.addChild(c);
		SiebelPropertySet decoded = new SiebelPropertySet(src.encodeAsString());
		SiebelPropertySet copy = new SiebelPropertySet(decoded);
		SiebelPropertySet copy2 = new SiebelPropertySet();
		copy2.copy(src);
		for (SiebelPropertySet ps : new SiebelPropertySet[] { decoded, copy, copy2, src.copy() }) {
			assertEquals(src.encodeAsString(), ps.encodeAsString());
			assertArrayEquals(new byte[] { 9 }, ps.getChild(0).getByteValue());
		}
		// deep: changing the copy leaves the source alone
		copy.getChild(0).setType("X");
		assertEquals("C", decoded.getChild(0).getType());

		SiebelException e = assertThrows(SiebelException.class, () -> new SiebelPropertySet((SiebelPropertySet) null));
		assertEquals(8716496, e.getErrorCode());
		assertEquals("The required argument SiebelPropertySet is null or missing.", e.getMessage());
	}

	@Test
	void exceptionFromCSSException() {
		SiebelException e = new SiebelException(new CSSException(8716496, "Password"));
		String msg = "The required argument Password is null or missing.";
		assertEquals(8716496, e.getErrorCode());
		assertEquals(8716496, e.getMinorNumber());
		assertEquals(4096, e.getMajorNumber());
		assertEquals(msg, e.getErrorMessage());
		assertEquals("<Error><ErrorCode>8716496</ErrorCode><ErrMsg>" + msg + "</ErrMsg></Error>\n", e.getDetailedMessage());
		assertEquals("", e.getErrorStackMsgs());
		assertEquals("<Exception>\n<Major No.>4096</Major No.><Minor No.>8716496</Minor No.><Message>" + msg
				+ "</Message><DetailedMessage>Unknown</DetailedMessage>\n</Exception>", e.toString());

		CSSException chained = new CSSException(7667939, "open", new CSSException(8716496, "Password"));
		e = new SiebelException(chained);
		assertEquals("Failed to invoke the service method open.," + msg, e.getErrorStackMsgs());
		assertTrue(e.toString().endsWith("</DetailedMessage>\n" + chained + "</Exception>"), e.toString());
	}
}
