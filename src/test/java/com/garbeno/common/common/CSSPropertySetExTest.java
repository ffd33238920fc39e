/*
 * Round-trip tests of the CSSPropertySetEx codecs: the starred string form, the older form without
 * the leading @, the backtick session token, and the file form that reads in 1617-byte chunks and
 * inlines file references. tree builds the shared fixture, same compares two sets field by field
 * down the child tree, and each test gets a fresh temporary directory.
 */
package com.garbeno.common.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Random;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSSPropertySetExTest {

	@TempDir
	File dir;

	/**
	 * Seeding Random with n makes the bytes depend on n alone, so two calls to tree give equal
	 * binary values and a freshly built tree can be compared with a decoded one.
	 */
	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/** Root{a, "x*y"} > Bin(binary) > Leaf{k=""}, and an empty child. */
	static CSSPropertySetEx tree() {
		CSSPropertySetEx root = new CSSPropertySetEx("Root");
		root.setValue("v1");
		root.setProperty("a", "1");
		// A space and the separator character in a name and a value check that text is not split
		// at its own stars.
		root.setProperty("name with*", "x*y");
		CSSPropertySetEx bin = new CSSPropertySetEx("Bin");
		bin.setByteValue(bytes(256));
		CSSPropertySetEx leaf = new CSSPropertySetEx("Leaf");
		leaf.setProperty("k", "");
		bin.addChild(leaf);
		root.addChild(bin);
		root.addChild(new CSSPropertySetEx("Empty"));
		return root;
	}

	static void same(CSSPropertySetEx a, CSSPropertySetEx b) {
		assertEquals(a.getType(), b.getType());
		assertEquals(a.getValue(), b.getValue());
		assertArrayEquals(a.getByteValue(), b.getByteValue());
		// Reads the property map field directly, which the test can do because it shares the
		// package.
		assertEquals(a.m_propertyMap, b.m_propertyMap);
		assertEquals(a.getChildCount(null), b.getChildCount(null));
		for (int i = 0; i < a.getChildCount(null); i++)
			same(a.getChild(i), b.getChild(i));
	}

	@Test
	void encodeAndDecodeString() {
		// The exact encoding of a set with only a type is pinned; decoding an empty string
		// succeeds and leaves a set with no children.
		assertEquals("@0*0*0*0*1*E3*0*", new CSSPropertySetEx("E").encodeAsString());
		CSSPropertySetEx src = tree();
		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeFromString(src.encodeAsString()));
		same(src, back);
		assertTrue(back.decodeFromString(""));
		assertEquals(0, back.getChildCount(null));
	}

	@Test
	void malformedStringsGiveFalse() {
		CSSPropertySetEx ps = new CSSPropertySetEx();
		// Each input varies the valid encoding above: a letter for a digit, trailing text, a
		// changed number with the tail cut, then two short inputs without the leading @. All must
		// give false rather than throw.
		assertFalse(ps.decodeFromString("@0*0*x*0*1*E3*0*"));
		assertFalse(ps.decodeFromString("@0*0*0*0*1*E3*0*junk"));
		assertFalse(ps.decodeFromString("@0*0*0*0*1*E9*"));
		assertFalse(ps.decodeFromString("1*E1*v1*0"));
		assertFalse(ps.decodeFromString("x*"));
	}

	@Test
	void oldFormatRoundTripsWithChildren() {
		CSSPropertySetEx src = new CSSPropertySetEx("Root");
		src.setValue("v");
		src.setProperty("p", "q*r");
		CSSPropertySetEx child = new CSSPropertySetEx("Child");
		child.setProperty("c", "d");
		child.addChild(new CSSPropertySetEx("Grand"));
		src.addChild(child);
		String old = src.encodeOldFormat();
		// Only the start is pinned: the old form has no leading @, and the star inside q*r travels
		// in the value.
		assertTrue(old.startsWith("4*Root1*v1*11*p3*q*r1*1"), old);
		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeFromString(old));
		same(src, back);
	}

	@Test
	void sessionTokenUsesBacktick() {
		CSSPropertySetEx src = tree();
		String token = src.encodeSessionTokenAsString();
		// The token uses backticks where the string form uses stars, and it decodes with its own
		// method.
		assertTrue(token.startsWith("@0`0`2`2`4`Root3`2`v1"), token);
		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeSessionTokenFromString(token));
		same(src, back);
		// the separator goes back to '*' afterwards
		assertEquals("@0*0*0*0*1*E3*0*", new CSSPropertySetEx("E").encodeAsString());
	}

	@Test
	void fileRoundTripWithBinaryFileReference() throws Exception {
		// a small reference leaves the whole encoding inside the first 1617-byte chunk
		for (int n : new int[] { 100, 5000 }) {
			File att = new File(dir, "att.bin");
			byte[] data = bytes(n);
			Files.write(att.toPath(), data);
			CSSPropertySetEx src = tree();
			CSSPropertySetEx ref = new CSSPropertySetEx("Att");
			// The reference points at a real file whose bytes the encoder writes into the output,
			// so the file text holds the attachment's length n framed by stars.
			ref.setFileReference(att.getPath());
			src.addChild(ref);
			CSSPropertySetEx after = new CSSPropertySetEx("After");
			after.setProperty("z", "last");
			src.addChild(after);
			File f = new File(dir, "ps.txt");
			assertTrue(src.encodeToFile(f));
			assertTrue(Files.readString(f.toPath()).contains("12*" + n + "*"));

			CSSPropertySetEx back = new CSSPropertySetEx();
			assertTrue(back.decodeFromFile(f));
			// The reference is child 2, after Bin and Empty; After at index 3 checks that reading
			// resumes past the inlined bytes, which for n = 5000 cross chunk boundaries.
			assertEquals(4, back.getChildCount(null));
			CSSPropertySetEx got = back.getChild(2);
			assertTrue(got.isFileReference());
			// Decoding writes the bytes to a new file whose path becomes the value; the test
			// deletes it.
			File tmp = new File(got.getValue());
			assertArrayEquals(data, Files.readAllBytes(tmp.toPath()));
			tmp.delete();
			assertEquals("last", back.getChild(3).getProperty("z"));
			same(src.getChild(0), back.getChild(0));
		}
		Files.writeString(new File(dir, "x").toPath(), "1*E1*v1*01*0");
		assertFalse(new CSSPropertySetEx().decodeFromFile(new File(dir, "x")));
		// an empty file is an empty set; a truncated one fails
		Files.writeString(new File(dir, "x").toPath(), "");
		CSSPropertySetEx empty = new CSSPropertySetEx();
		assertTrue(empty.decodeFromFile(new File(dir, "x")));
		assertEquals(0, empty.getChildCount(null));
		CSSPropertySetEx one = new CSSPropertySetEx();
		one.setProperty("a", "x");
		String enc = one.encodeAsString();
		// Dropping the final character of a valid encoding leaves the reader short at end of file,
		// which throws instead of returning false.
		Files.writeString(new File(dir, "x").toPath(), enc.substring(0, enc.length() - 1));
		assertThrows(IOException.class, () -> new CSSPropertySetEx().decodeFromFile(new File(dir, "x")));
	}

	@Test
	void fileReferenceInString() throws Exception {
		File att = new File(dir, "att.bin");
		byte[] data = bytes(100);
		Files.write(att.toPath(), data);
		CSSPropertySetEx src = new CSSPropertySetEx("Root");
		CSSPropertySetEx ref = new CSSPropertySetEx("Att");
		ref.setFileReference(att.getPath());
		src.addChild(ref);
		CSSPropertySetEx gone = new CSSPropertySetEx("Gone");
		// A reference to a missing file does not stop encoding; all three children still decode.
		gone.setFileReference(new File(dir, "missing").getPath());
		src.addChild(gone);
		src.addChild(new CSSPropertySetEx("After"));
		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeFromString(src.encodeAsString()));
		assertEquals(3, back.getChildCount(null));
		File tmp = new File(back.getChild(0).getFileReference());
		assertArrayEquals(data, Files.readAllBytes(tmp.toPath()));
		tmp.delete();
		assertEquals("After", back.getChild(2).getType());
		// a file reference of type 13 holds its text in place
		assertTrue(back.decodeFromString("@0*0*0*0*1*E13*5*hello"));
		assertEquals("hello", back.getValue());
		// each encoding closes the referenced file again, each decoding of an empty file that file
		File empty = new File(dir, "empty");
		assertTrue(empty.createNewFile());
		// The descriptor count is only available on a Unix JVM; elsewhere the check is skipped.
		if (ManagementFactory.getOperatingSystemMXBean() instanceof UnixOperatingSystemMXBean os) {
			long open = os.getOpenFileDescriptorCount();
			for (int i = 0; i < 20; i++) {
				ref.encodeAsString();
				new CSSPropertySetEx().decodeFromFile(empty);
			}
			// Twenty rounds that each leaked a descriptor would add 20, so staying below open + 20
			// shows the files are closed.
			assertTrue(os.getOpenFileDescriptorCount() < open + 20);
		}
	}

	@Test
	void fileValueEndingAtEndOfFile() throws Exception {
		// a value longer than one 1617-byte chunk that is the last thing in the file
		CSSPropertySetEx src = new CSSPropertySetEx("Root");
		CSSPropertySetEx last = new CSSPropertySetEx("Bin");
		last.setByteValue(bytes(5000));
		src.addChild(last);
		File f = new File(dir, "ps.txt");
		// The 5000 bytes span several 1617-byte chunks and are the last data in the file, so
		// decoding must finish the value with nothing after it.
		assertTrue(src.encodeToFile(f));
		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeFromFile(f));
		same(src, back);
	}

	@Test
	void stringCodecAfterFileCodecOnSameObject() throws Exception {
		CSSPropertySetEx ps = tree();
		File f = new File(dir, "ps.txt");
		assertTrue(ps.encodeToFile(f));
		String s = ps.encodeAsString();
		assertEquals(Files.readString(f.toPath()), s);

		CSSPropertySetEx back = new CSSPropertySetEx();
		assertTrue(back.decodeFromFile(f));
		same(tree(), back);
		// reads at the end of the string's buffer must not turn to the file
		assertFalse(back.decodeFromString("@0**"));
		assertTrue(back.decodeFromString("@0*0*0*0*1*E3*1*v"));
		assertEquals("v", back.getValue());
		assertFalse(back.decodeFromFile(null));
		assertTrue(back.decodeFromString(s));
		same(tree(), back);
	}
}
