/*
 * Tests for PSJsonConvertor, which turns a SiebelPropertySet tree into JSON and turns a JSON
 * object or array back into a tree. Every case goes through run, which loads a PSJsonContext with
 * the input and direction flag, registers the convertor as its callback, calls initContext and
 * then convert, and returns the context. That context holds the result or the error message. On
 * the property-set side, a type prefix on each property name, such as string_ or number_, picks
 * the JSON type. Child type suffixes such as ListOf, __Primitive, __SKIP__WRAPPER and __D2 steer
 * arrays, primitive lists, unwrapped levels and repeated names.
 */
package com.garbeno.integration.util;

import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.garbeno.data.SiebelPropertySet;

class PSJsonConvertorTest {

	/**
	 * Arguments are read in name, value pairs: props[i] is a name and props[i + 1] is its value.
	 */
	static SiebelPropertySet ps(String type, String... props) {
		SiebelPropertySet p = new SiebelPropertySet();
		p.setType(type);
		for (int i = 0; i < props.length; i += 2)
			p.setProperty(props[i], props[i + 1]);
		return p;
	}

	/**
	 * Adds the children in argument order, so their indexes follow that order, and returns the
	 * parent so calls can nest.
	 */
	static SiebelPropertySet with(SiebelPropertySet parent, SiebelPropertySet... children) {
		for (SiebelPropertySet c : children)
			parent.addChild(c);
		return parent;
	}

	/** Runs the convertor the way main() joins it; returns the context. */
	static ConvertContext run(Object in, boolean psToJson, String wrapName, boolean ok) throws Exception {
		// Only the PS-to-JSON direction uses setPS; otherwise setJson takes the JSONObject or
		// JSONArray. The ok argument is the expected return of convert, so failing cases still
		// hand back the context for their error message.
		ConvertContext ctx = new PSJsonContext();
		if (psToJson)
			ctx.setPS((SiebelPropertySet) in);
		else
			ctx.setJson(in);
		ctx.setFlagPSToJson(psToJson);
		PSJsonConvertor conv = new PSJsonConvertor();
		// A null wrapName keeps the convertor's default. For an array root, the wrap name becomes
		// the element type, as jsonToPsArrayRoot shows with Acc and ListOfAcc.
		if (wrapName != null)
			conv.setWrapName(wrapName);
		ctx.registerCallBack(conv);
		assertTrue(conv.initContext(ctx));
		assertEquals(ok, conv.convert(ctx));
		return ctx;
	}

	/**
	 * Returns the first child of that type, or fails the test with a dump of the parent. The
	 * generic return of fail lets it serve as the return value.
	 */
	static SiebelPropertySet child(SiebelPropertySet p, String type) {
		for (int i = 0; i < p.getChildCount(); i++)
			if (p.getChild(i).getType().equals(type))
				return p.getChild(i);
		return fail("no child " + type + " in\n" + p);
	}

	@Test
	void psToJson() throws Exception {
		// The string value is trimmed, Y becomes true, and the number, double and long prefixes
		// keep numeric types. ListOfItem becomes an array named by its child type, and a
		// __Primitive list of elem__value properties becomes a plain array. An empty __Primitive
		// list gives an empty array. The __SKIP__WRAPPER level and its own properties vanish, and
		// Contact__D2 joins Contact in one array.
		SiebelPropertySet root = with(ps("Root", "string_Name", " Bob ", "number_Age", "42", "boolean_Active", "Y",
				"double_Score", "2.5", "long_Big", "12345678901"),
				with(ps("Address", "string_City", "Paris"), ps("Geo", "double_Lat", "48.8")),
				ps("ListOfNone__Primitive"),
				with(ps("ListOfItem"), ps("Item", "string_Id", "1"), ps("Item", "string_Id", "2"), ps("Item", "string_Id", "3")),
				with(ps("ListOfTags__Primitive"), ps("Tags", "string_elem__value", "a"), ps("Tags", "string_elem__value", "b"),
						ps("Tags", "string_elem__value", "c")),
				with(ps("Wrap__SKIP__WRAPPER", "string_Hidden", "h"), ps("Inner", "string_X", "1")),
				ps("Contact", "string_Phone", "6"), ps("Contact__D2", "string_Phone", "7"));
		JSONObject json = (JSONObject) run(root, true, null, true).getJson();
		JSONObject want = new JSONObject("{Name:'Bob',Age:42,Active:true,Score:2.5,Big:12345678901,Address:{City:'Paris',Geo:{Lat:48.8}},"
				+ "None:[],Item:[{Id:'1'},{Id:'2'},{Id:'3'}],Tags:['a','b','c'],Inner:{X:'1'},Contact:[{Phone:'6'},{Phone:'7'}]}");
		assertTrue(want.similar(json), json.toString());
	}

	@Test
	void psToJsonRootListAndMissingPrefix() throws Exception {
		SiebelPropertySet list = with(ps("ListOfItem"), with(ps("Item", "string_Id", "1"), ps("Sub", "string_S", "s")),
				ps("Item", "string_Id", "2"));
		// A ListOf root yields a JSONArray instead of an object, and nested children of an element
		// become nested objects.
		Object json = run(list, true, null, true).getJson();
		assertTrue(new JSONArray("[{Id:'1',Sub:{S:'s'}},{Id:'2'}]").similar(json), json.toString());

		// A property with no type prefix makes convert return false with an error message instead
		// of throwing.
		ConvertContext ctx = run(ps("Root", "Name", "x"), true, null, false);
		assertTrue(ctx.getErrMsg().contains("does not contain prefix info"), ctx.getErrMsg());
		// an unknown prefix or a bad number throws with the message
		assertThrows(Exception.class, () -> run(ps("Root", "text_Name", "x"), true, null, true));
		assertThrows(Exception.class, () -> run(ps("Root", "number_N", "2.5"), true, null, true));
	}

	@Test
	void jsonToPsObjectRoot() throws Exception {
		// In this direction the root gets the type RespBody, and scalars become string properties.
		// Objects become child sets. An array becomes a ListOf set named after its key, holding
		// one child per element typed with the key, and primitives are stored under elem__value.
		JSONObject in = new JSONObject("{Name:'Bob',Age:42,Score:2.5,Ok:true,Nil:null,Empty:[],"
				+ "A:{Tags:['x','y'],B:{C:'1'},D:'d'},E:{T:['t']},Items:[{Id:1},{Id:2},{Id:3}],Nums:[1,2,3]}");
		SiebelPropertySet root = run(in, false, null, true).getPS();
		assertEquals("RespBody", root.getType());
		assertEquals("Bob", root.getProperty("Name"));
		assertEquals("42", root.getProperty("Age"));
		assertEquals("2.5", root.getProperty("Score"));
		assertEquals("true", root.getProperty("Ok"));
		assertNull(root.getProperty("Nil"));
		// Name, Age, Score and Ok plus A, E, ListOfItems and ListOfNums already make 8, so neither
		// Nil nor the empty array adds a property or a child.
		assertEquals(8, root.getPropertyCount() + root.getChildCount());
		// a primitive array as the first nested value of a nested object stays in that object
		assertEquals("t", child(child(child(root, "E"), "ListOfT"), "T").getProperty("elem__value"));

		SiebelPropertySet a = child(root, "A");
		assertEquals("d", a.getProperty("D"));
		assertEquals("1", child(a, "B").getProperty("C"));
		SiebelPropertySet tags = child(a, "ListOfTags");
		assertEquals(2, tags.getChildCount());
		assertEquals("Tags", tags.getChild(0).getType());
		assertEquals("x", tags.getChild(0).getProperty("elem__value"));
		assertEquals("y", tags.getChild(1).getProperty("elem__value"));

		SiebelPropertySet items = child(root, "ListOfItems");
		SiebelPropertySet nums = child(root, "ListOfNums");
		for (int i = 0; i < 3; i++) {
			assertEquals("Items", items.getChild(i).getType());
			assertEquals(String.valueOf(i + 1), items.getChild(i).getProperty("Id"));
			assertEquals(String.valueOf(i + 1), nums.getChild(i).getProperty("elem__value"));
		}
	}

	@Test
	void jsonToPsArrayRoot() throws Exception {
		// An array root becomes ListOf plus the wrap name, with each element a child of the wrap
		// type. Nested objects stay children of their element.
		SiebelPropertySet root = run(new JSONArray("[{Id:1},{Id:2,Sub:{S:'s'}},{Id:3}]"), false, "Acc", true).getPS();
		assertEquals("ListOfAcc", root.getType());
		assertEquals(3, root.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Acc", root.getChild(i).getType());
			assertEquals(String.valueOf(i + 1), root.getChild(i).getProperty("Id"));
		}
		assertEquals("s", child(root.getChild(1), "Sub").getProperty("S"));
	}
}
