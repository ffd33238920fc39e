/*
 * Drives SiebelDataBean and SiebelService through a local object-manager test server started once
 * for the class, whose settings give the user's login and position data, two positions, a
 * currency, business objects and a service Svc with two user properties. Each test opens its own
 * session with bean, and code extracts the error code of an expected SiebelException so results
 * can be compared with the server's and handlers' error constants. The class-level Timeout fails
 * any test that runs longer than 30 seconds.
 */
package com.garbeno.data;

import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.om.conmgr.ConnectionManager;
import com.garbeno.om.conmgr.OmTest;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.stubs.om.ModelHandlers;
import com.garbeno.stubs.om.OMServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data bean's jobs against the object-manager stand-in.
 */
@Timeout(30)
class SiebelDataBeanTest {
	static OMServer server;
	static String url;

	@BeforeAll
	static void up() throws Exception {
		// Set before any bean connects, so every session of the class uses it.
		ConnectionManager.setConnTxTimeout(10000);
		// Settings are given as alternating key and value.
		server = OmTest.server("om.user.u.loginid", "1-U", "om.user.u.positionid", "P1", "om.user.u.positionname", "Pos One",
				"om.position.P1", "Pos One", "om.position.P2", "Pos Two", "om.currency", "EUR", "om.busobjects", "Account, Contact",
				"om.service.Svc", "echo", "om.service.Svc.prop.Color", "Red", "om.service.Svc.prop.Size", "L");
		// The path after the port names the server instance that the session records, as
		// loginAndBadPassword checks.
		url = "siebel://127.0.0.1:" + server.getPort() + "/Ent/ObjMgr";
	}

	@AfterAll
	static void down() {
		server.close();
	}

	static SiebelDataBean bean() throws SiebelException {
		return new SiebelDataBean(url, "u", "pw", "enu");
	}

	static int code(Executable e) {
		return assertThrows(SiebelException.class, e).getErrorCode();
	}

	@Test
	void loginAndBadPassword() throws Exception {
		SiebelDataBean b = new SiebelDataBean();
		assertTrue(b.login(url, "u", "pw", "") && "1-U".equals(b.loginId()));
		String id = b.getSessionID();
		int tid = Integer.parseInt(id.split("\\.")[id.split("\\.").length - 2], 16);
		assertEquals("/Ent/ObjMgr", server.getSession(tid).getInstance());
		assertEquals(OMServer.ERR_LOGON, code(() -> new SiebelDataBean(url, "u", "bad", "enu")));
		assertEquals(OMServer.ERR_LOGON, code(() -> new SiebelDataBean().login(url, "nobody", "pw")));
		// a refused logon holds no session: a limit of two leaves room for the right password
		try (OMServer two = OmTest.server("om.maxsessions", "2")) {
			String url2 = "siebel://127.0.0.1:" + two.getPort() + "/Ent/ObjMgr";
			for (int i = 0; i < 2; i++)
				assertEquals(OMServer.ERR_LOGON, code(() -> new SiebelDataBean(url2, "u", "bad", "enu")));
			assertEquals("u", new SiebelDataBean(url2, "u", "pw", "enu").loginName());
		}
	}

	@Test
	void nullArgumentsNameTheArgument() throws Exception {
		SiebelDataBean b = bean();
		SiebelService svc = b.getService("Svc");
		SiebelPropertySet ps = new SiebelPropertySet();
		// Each row pairs the argument name the message must contain with a call that passes null
		// for that argument.
		Object[][] cases = {
				{ "Session ID", (Executable) () -> b.attach(null) }, { "Session ID", (Executable) () -> b.attachEx(null) },
				{ "Business Object Name", (Executable) () -> b.getBusObject(null) },
				{ "Profile Name", (Executable) () -> b.getProfileAttr(null) },
				{ "Method Name", (Executable) () -> b.invokeMethod(null, new String[0]) },
				{ "Arg List", (Executable) () -> b.sendMsgAsync(null) },
				{ "Arg List", (Executable) () -> b.sendExecuteQueryAsync(null, 1) },
				{ "Connection String", (Executable) () -> b.login(null, "u", "pw") },
				{ "User Name", (Executable) () -> b.login(url, null, "pw") },
				{ "Password", (Executable) () -> b.login(url, "u", null) },
				{ "Language", (Executable) () -> b.login(url, "u", "pw", null) },
				{ "Message", (Executable) () -> b.trace(null) },
				{ "File Name", (Executable) () -> b.traceOn(null, "c", "s") },
				{ "Category", (Executable) () -> b.traceOn("f", null, "s") },
				{ "Selection", (Executable) () -> b.traceOn("f", "c", null) },
				{ "Service Name", (Executable) () -> b.getService(null) },
				{ "Position Id", (Executable) () -> b.setPositionId(null) },
				{ "Position Name", (Executable) () -> b.setPositionName(null) },
				{ "Profile Name", (Executable) () -> b.setProfileAttr(null, "v") },
				{ "Profile Value", (Executable) () -> b.setProfileAttr("a", null) },
				{ "Method Name", (Executable) () -> svc.invokeMethod(null, ps, ps) },
				{ "Input Property Set", (Executable) () -> svc.invokeMethod("M", null, ps) },
				{ "Output Property Set", (Executable) () -> svc.invokeMethod("M", ps, null) },
				{ "Property Name", (Executable) () -> svc.getProperty(null) },
				{ "Property Name", (Executable) () -> svc.propertyExists(null) },
				{ "Property Name", (Executable) () -> svc.removeProperty(null) },
				{ "Property Name", (Executable) () -> svc.setProperty(null, "v") },
				{ "Property Value", (Executable) () -> svc.setProperty("n", null) } };
		for (Object[] c : cases) {
			SiebelException e = assertThrows(SiebelException.class, (Executable) c[1], (String) c[0]);
			// Every null argument gives the same error code, whatever the method or class.
			assertEquals(8716496, e.getErrorCode());
			assertTrue(e.getMessage().contains((String) c[0]), e.getMessage());
		}
	}

	@Test
	void loginInfoPositionsAndProfileAttributes() throws Exception {
		SiebelDataBean none = new SiebelDataBean();
		assertNull(none.getProfileAttr("A"));
		// Each call returns false without a session, so || evaluates all three and assertFalse
		// sees the last.
		assertFalse(none.setProfileAttr("A", "1") || none.setPositionId("P2") || none.setPositionName("Pos Two"));
		SiebelDataBean b = bean();
		// The expected values come straight from the server settings in up.
		assertEquals("1-U u P1 Pos One EUR",
				String.join(" ", b.loginId(), b.loginName(), b.positionId(), b.positionName(), b.currencyCode()));
		assertTrue(b.setPositionId("P2"));
		// Setting the id updates the name, and setting the name updates the id.
		assertEquals("P2 Pos Two", b.positionId() + " " + b.positionName());
		assertTrue(b.setPositionName("Pos One"));
		assertEquals("P1 Pos One", b.positionId() + " " + b.positionName());
		// An unknown position is refused by the server with ERR_NAME.
		assertEquals(ModelHandlers.ERR_NAME, code(() -> b.setPositionId("P9")));
		assertTrue(b.setProfileAttr("A", "1"));
		assertEquals("1", b.getProfileAttr("A"));
		// An attribute never set reads as null.
		assertNull(b.getProfileAttr("B"));
	}

	@Test
	void modelMethodAndAsyncCalls() throws Exception {
		SiebelDataBean b = bean();
		// The server's Echo joins the arguments with commas; the async calls return name=value
		// pairs in insertion order joined by semicolons, the query variant prefixed with its
		// number.
		assertEquals("a,b", b.invokeMethod("Echo", new String[] { "a", "b" }));
		assertEquals(ModelHandlers.ERR_METHOD, code(() -> b.invokeMethod("Nope", new String[0])));
		ArgList args = new ArgList();
		args.addArg("x", new ArgSpec("1"));
		args.addArg("n", new ArgSpec(2));
		assertEquals("x=1;n=2", b.sendMsgAsync(args));
		assertEquals("7:x=1;n=2", b.sendExecuteQueryAsync(args, 7));
	}

	@Test
	void businessService() throws Exception {
		SiebelDataBean b = bean();
		SiebelService svc = b.getService("Svc");
		assertEquals("Svc", svc.getName());
		assertEquals(ModelHandlers.ERR_NAME, code(() -> b.getService("Nope")));
		SiebelPropertySet in = b.newPropertySet(), out = b.newPropertySet();
		in.setProperty("k", "v");
		SiebelPropertySet child = new SiebelPropertySet();
		child.setType("Row");
		in.addChild(child);
		// The output echoes the input property and child, adds the method name, and has no WLMArg
		// when the input has no WLM property.
		assertTrue(svc.invokeMethod("M", in, out));
		assertEquals("v M null Row", out.getProperty("k") + " " + out.getProperty("Method") + " "
				+ out.getProperty("WLMArg") + " " + out.getChild(0).getType());
		// the WLM flag goes beside the input set only for T, in any case
		for (String wlm : new String[] { "t", "F" }) {
			in.setProperty("WLM", wlm);
			svc.invokeMethod("M", in, out);
			// Lowercase t counts as set and reaches the server as T; F gives nothing.
			assertEquals(wlm.equals("t") ? "T" : null, out.getProperty("WLMArg"));
		}
		// a cancel goes out of band with the request id; the cancelled query then fails
		SiebelPropertySet cancel = new SiebelPropertySet(), res = new SiebelPropertySet();
		cancel.setProperty("SWSECmd", "SWSECancelQuery");
		cancel.setProperty("SWSECancelID", "7");
		assertTrue(svc.invokeMethod("Any", cancel, res));
		// The cancel answers with B = 200; the server then fails the query sent with the cancelled
		// id 7.
		assertEquals("200", res.getProperty("B"));
		assertEquals(ModelHandlers.ERR_CANCELLED, code(() -> b.sendExecuteQueryAsync(new ArgList(), 7)));
		// user properties from the service definition; set and remove stay local
		Set<String> keys = new HashSet<String>();
		// The iteration ends on null and yields exactly the service definition's user properties.
		for (String k = svc.getFirstProperty(); k != null; k = svc.getNextProperty())
			keys.add(k);
		assertEquals(Set.of("Color", "Size"), keys);
		assertEquals("Red", svc.getProperty("Color"));
		assertTrue(svc.setProperty("Shape", "Round") && svc.removeProperty("Size"));
		assertTrue(svc.propertyExists("Shape") && !svc.propertyExists("Size"));
		// A fresh getService reads the definition again, so the local set and remove above are not
		// seen.
		assertEquals("Red", b.getService("Svc").getProperty("Color"));
		assertTrue(b.getService("Svc").propertyExists("Size"));
		// after release the server no longer knows the service
		svc.release();
		assertEquals(ModelHandlers.ERR_TARGET, code(() -> svc.invokeMethod("M", in, out)));
	}

	@Test
	void businessObjects() throws Exception {
		SiebelDataBean b = bean();
		// getName returns the business object name that was asked for.
		assertEquals("Contact", b.getBusObject("Contact").getName());
		assertEquals(ModelHandlers.ERR_NAME, code(() -> b.getBusObject("Nope")));
	}

	@Test
	void tracing(@TempDir Path dir) throws Exception {
		SiebelDataBean b = bean();
		Path f = dir.resolve("t.log");
		// All four calls return true, including the trace after traceOff, but only the first
		// message is written, prefixed with category and selection.
		assertTrue(b.traceOn(f.toString(), "cat", "sel") && b.trace("one") && b.traceOff() && b.trace("two"));
		assertEquals("[cat/sel] one\n", Files.readString(f));
	}

	@Test
	void sessionTokenDetachAttachAndLogoff() throws Exception {
		SiebelDataBean b1 = bean();
		String id = b1.getSessionID();
		// The \Q and \E quote the URL so its dots are literal; four hex fields follow the /!
		// marker.
		assertTrue(id.matches("\\Q" + url + "/!\\E[0-9a-f]+\\.[0-9a-f]+\\.[0-9a-f]+\\.[0-9a-f]+"), id);
		b1.setProfileAttr("A", "shared");
		b1.setPositionId("P2");
		String token = b1.detach();
		// detach returns the session id itself as the token.
		assertEquals(id, token);
		SiebelDataBean b2 = new SiebelDataBean(), b3 = new SiebelDataBean();
		// Both attach methods join the same server session, so an attribute set by b1 is visible
		// to b2 and b3.
		assertTrue(b2.attach(token) && b3.attachEx(token));
		// attachEx takes the login info as the session holds it now
		assertEquals("1-U u P2 Pos Two", String.join(" ", b3.loginId(), b3.loginName(), b3.positionId(), b3.positionName()));
		assertEquals("shared", b2.getProfileAttr("A"));
		assertEquals("shared", b3.getProfileAttr("A"));
		assertTrue(b2.logoff());
		// Logging off through b2 ends the shared session, so b1's next call fails with
		// ERR_SESSION.
		assertEquals(OMServer.ERR_SESSION, code(() -> b1.getProfileAttr("A")));
	}
}
