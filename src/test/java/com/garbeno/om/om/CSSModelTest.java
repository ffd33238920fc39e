/*
 * Exercises CSSModel against a local OMServer whose model handlers answer from settings: currency
 * GBP, and service Svc with property K=V. Each test logs on in up. The listed RPC codes are routed
 * through record, which stores the call and then delegates to the handlers, so tests can count
 * calls per RPC and inspect the latest one. down closes the server after every test.
 */
package com.garbeno.om.om;

import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySetEx;
import com.garbeno.om.conmgr.ConnectionManager;
import com.garbeno.om.conmgr.OmTest;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.om.sisnapi.IDataBlock;
import com.garbeno.stubs.om.ModelHandlers;
import com.garbeno.stubs.om.OMServer;
import com.garbeno.stubs.om.OMSession;
import com.garbeno.stubs.om.RpcHandler;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;

/**
 * The model's rules and error paths; every server call the stand-in receives is recorded.
 */
@Timeout(30)
class CSSModelTest {
	OMServer server;
	ModelHandlers handlers;
	/**
	 * A copy-on-write list is used because server threads add calls while the test thread reads
	 * them.
	 */
	List<RpcHandler.Call> calls = new CopyOnWriteArrayList<RpcHandler.Call>();
	CSSModel model = new CSSModel();

	@BeforeEach
	void up() throws Exception {
		Properties p = OmTest.settings("om.currency", "GBP", "om.service.Svc", "echo", "om.service.Svc.prop.K", "V");
		// The transaction timeout is a static connection-manager setting that other test classes
		// also change, so it is set again before each login.
		ConnectionManager.setConnTxTimeout(10000);
		server = new OMServer(p).start();
		handlers = new ModelHandlers(p);
		for (int code : new int[] { RPCCode.CodeGetObjectDef, RPCCode.CodeGetService, RPCCode.CodeGetCurrencyCode,
				RPCCode.CodeSrvcRelService, RPCCode.CodeSrvcInvokeMethod, RPCCode.CodeOOBCancelQuery })
			server.register(code, this::record);
		// Logging in here means every test starts with a live session.
		model.login("siebel://127.0.0.1:" + server.getPort() + "/E/O", "u", "pw", "enu", false, -1, null);
	}

	@AfterEach
	void down() {
		server.close();
	}

	IDataBlock record(OMSession s, RpcHandler.Call c) throws RpcHandler.Fault {
		calls.add(c);
		return handlers.handle(s, c);
	}

	int count(int rpc) {
		return (int) calls.stream().filter(c -> c.rpcCode == rpc).count();
	}

	/**
	 * Runs e expecting a CSSException and returns its error code, so checks fit on one line.
	 */
	static int code(Executable e) {
		return assertThrows(CSSException.class, e).getErrorCode();
	}

	@Test
	void unavailableOperationsAndNoLicence() throws Exception {
		CSSException e = assertThrows(CSSException.class, () -> model.getAppletDef("A"));
		assertEquals(8716497, e.getErrorCode());
		// The message names the operation that is unavailable.
		assertTrue(e.getMessage().contains("getAppletDef"), e.getMessage());
		assertFalse(model.isModuleLicensed("Any"));
	}

	@Test
	void currencyCodeIsAskedOnceUntilTheCacheIsEmptied() throws Exception {
		assertEquals("GBP", model.getCurrencyCode());
		assertEquals("GBP", model.getCurrencyCode());
		// Two reads make one RPC, because the second answer comes from the cache.
		assertEquals(1, count(RPCCode.CodeGetCurrencyCode));
		model.emptyCurrencyCache();
		model.getCurrencyCode();
		assertEquals(2, count(RPCCode.CodeGetCurrencyCode));
	}

	@Test
	void callsWithoutSessionFail() {
		CSSModel none = new CSSModel();
		assertNull(none.getSessionID());
		// A model that never logged in has no session id, and both calls fail with the same code.
		assertEquals(8716588, code(() -> none.getCurrencyCode()));
		assertEquals(8716588, code(() -> none.attach("no token")));
	}

	@Test
	void serviceRegistryAndRelease() throws Exception {
		CSSIService svc = model.getService("Svc");
		assertSame(svc, model.findService("Svc"));
		assertEquals("V", svc.getProperty("K"));
		assertEquals("V", svc.getProperty("K"));
		// The definition is fetched once, so findService and the repeated getProperty add no
		// GetObjectDef call.
		assertEquals(1, count(RPCCode.CodeGetObjectDef));
		model.release();
		assertNull(model.findService("Svc"));
		RpcHandler.Call rel = calls.get(calls.size() - 1);
		// release ends with a service release RPC carrying object id type 12.
		assertEquals(RPCCode.CodeSrvcRelService + " 12", rel.rpcCode + " " + rel.objIdType);
		model.getService("Svc");
		// logoff empties the registry as well, just as release does.
		model.logoff();
		assertNull(model.findService("Svc"));
	}

	@Test
	void serviceReplyFaults() throws Exception {
		CSSIService svc = model.getService("Svc");
		CSSPropertySetEx in = new CSSPropertySetEx(), out = new CSSPropertySetEx();
		// Case 0 is a reply without outputArgs. Case 1 is an encoded property set followed by
		// extra characters. Each case expects the code at the same index in codes.
		String[] outputs = { null, in.encodeAsString() + "trailing" };
		int[] codes = { 7667939, -1 };
		for (int i = 0; i < 2; i++) {
			String o = outputs[i];
			// Each pass replaces the invoke handler, so record does not see these calls.
			server.register(RPCCode.CodeSrvcInvokeMethod, (s, c) -> {
				ArgList r = new ArgList();
				if (o != null)
					r.addArg("outputArgs", new ArgSpec(o));
				return r;
			});
			assertEquals(codes[i], code(() -> svc.invokeMethod("M", in, out)));
		}
		// Restores recording so the cancel call can be inspected.
		server.register(RPCCode.CodeSrvcInvokeMethod, this::record);
		// a cancel without an id names request -1, goes out of band and is bound to no service
		in.setProperty("SWSECmd", " swsecancelquery ");
		svc.invokeMethod("M", in, out);
		RpcHandler.Call c = calls.get(calls.size() - 1);
		// out's property B reads 200, which shows the handlers' reply still fills the output set
		// for the cancel.
		assertEquals("1001 true 0 -1 200", c.rpcCode + " " + c.oob + " " + c.objIdType + " "
				+ c.args.getArg("requestId").getInt() + " " + out.getProperty("B"));
	}
}
