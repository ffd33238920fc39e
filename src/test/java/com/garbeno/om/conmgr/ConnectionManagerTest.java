/*
 * Tests ConnectionManager against a local OMServer that starts once for the class with a handler
 * for RPC code 506 that echoes each call. The tests cover opening sessions and the handle format,
 * spec checks made before any socket opens, retry and refusal errors, and logon, RPC and logoff
 * through send. They also cover load-balanced virtual servers and recovery after the server drops
 * an idle connection. All tests share the static pools of ConnectionManager and the transaction
 * timeout set at start.
 */
package com.garbeno.om.conmgr;

import static com.garbeno.om.conmgr.OmTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.ACK;
import com.garbeno.om.sisnapi.APIConsts.ArgType;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.om.sisnapi.LogoffRequest;
import com.garbeno.om.sisnapi.OMRPCRequest;
import com.garbeno.stubs.om.OMServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionManagerTest {
	static OMServer om;

	@BeforeAll
	static void start() throws Exception {
		// The transaction timeout of 5000 ms is set before any connection is opened.
		ConnectionManager.setConnTxTimeout(5000);
		om = server("om.serverid", "1", "om.procid", "4095");
		// echoes its call: RPC code, target and arguments
		om.register(506, (s, c) -> {
			ArgList r = new ArgList();
			// Packs the RPC code, target type, target id and session user into one string, so a
			// test reads all four from one argument. A service call on id 9 by u gives "506 12 9
			// u".
			r.addArg("call", new ArgSpec(c.rpcCode + " " + c.objIdType + " " + c.objId + " " + s.getUser()));
			r.addArg("args", new ArgSpec(c.args));
			return r;
		});
	}

	@AfterAll
	static void stop() {
		om.close();
	}

	/**
	 * Binds an ephemeral port and closes it at once, returning a port number that has no listener.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return ss.getLocalPort();
		}
	}

	@Test
	void openGivesHandleKeyedByServerAndProcess() throws Exception {
		SessionHandle h = ConnectionManager.open(url(om.getPort()));
		String base = url(om.getPort()) + "/!1.fff.";
		// The handle is the URL, then "/!", server id 1, process id 4095 in hex (fff), then two
		// more hex ids. The pool key keeps only the part up to the process id.
		assertTrue(h.toString().matches(java.util.regex.Pattern.quote(base) + "[0-9a-f]+\\.[0-9a-f]+"), h.toString());
		assertEquals(url(om.getPort()) + "/!1.fff", h.toPoolKey());
		assertTrue(ConnectionManager.getPools().containsKey(h.toPoolKey()));
		assertNotNull(om.getSession(h.getTid()));
	}

	@Test
	void handleReadsIdsWithTheHighBitSet() {
		// Ids are read as unsigned 32-bit hex: ffffffff is 4294967295, and 80000000 as an int task
		// id wraps to Integer.MIN_VALUE.
		SessionHandle h = new SessionHandle("siebel://h/E/O/!1.ffffffff.80000000.fffffffe");
		assertEquals("[SessionKey:4294967294, ProcessId:4294967295, TaskId:2147483648]", h.getSessionInfo());
		assertEquals(Integer.MIN_VALUE, h.getTid());
	}

	@Test
	void badSpecFailsBeforeAnyConnection() throws Exception {
		// A real listener proves that none of the bad specs reaches the network, because accept
		// times out after 200 ms with no pending connection.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			int p = ss.getLocalPort();
			// Cases: no scheme, too few path parts, another scheme, the HTTP or RSA transport, "!"
			// without a slash, port 0, an empty host and a non-numeric port.
			String[] bad = { "garbage", "siebel://127.0.0.1:" + p + "/Ent", "other://127.0.0.1:" + p + "/E/O",
					"siebel.HTTP://127.0.0.1:" + p + "/E/O", "siebel.TCPIP.RSA://127.0.0.1:" + p + "/E/O",
					"siebel://127.0.0.1:" + p + "/E/O!1", "siebel://127.0.0.1:0/E/O", "siebel://:" + p + "/E/O",
					"siebel://127.0.0.1:x/E/O" };
			for (String s : bad)
				assertEquals(8716589, assertThrows(ConMgrException.class, () -> ConnectionManager.open(s)).getErrorCode(), s);
			ss.setSoTimeout(200);
			assertThrows(SocketTimeoutException.class, ss::accept);
		}
		// verifySpec accepts a tls transport with none, none options without connecting.
		assertTrue(new SISString("siebel.tls.none.none://h/E/O/").verifySpec());
	}

	@Test
	void closedPortReportsTheTriesMade() throws Exception {
		ConMgrException e = assertThrows(ConMgrException.class, () -> ConnectionManager.open(url(closedPort())));
		assertEquals(8716488, e.getErrorCode());
		// Three attempts are made against the closed port before the error is raised.
		assertEquals("Unable to open a session after 3 attempts.", e.getMessage());
	}

	@Test
	void fullServerRefusesWithMaxTasks() throws Exception {
		// With om.maxsessions at 0 the server refuses every open, and the cause of the error is a
		// MaxTasksException naming that limit.
		try (OMServer full = server("om.maxsessions", "0")) {
			ConMgrException e = assertThrows(ConMgrException.class, () -> ConnectionManager.open(url(full.getPort())));
			assertEquals(8716488, e.getErrorCode());
			assertInstanceOf(MaxTasksException.class, e.getCause());
			assertTrue(e.getCause().getMessage().contains("limit of 0 sessions"));
			assertEquals(2, e.getErrorCount());
		}
	}

	@Test
	void sendLogonRpcAndLogoff() throws Exception {
		SessionHandle refused = ConnectionManager.open(url(om.getPort()));
		// A refused logon surfaces the server's ERR_LOGON code and message as a CSSException.
		CSSException bad = assertThrows(CSSException.class, () -> ConnectionManager.send(refused, logon("u", "nope")));
		assertEquals(OMServer.ERR_LOGON, bad.getErrorCode());
		assertEquals("Invalid user name or password", bad.getMessage());
		// the server keeps no session whose logon it refused
		assertEquals(OMServer.ERR_SESSION, assertThrows(CSSException.class,
				() -> ConnectionManager.send(refused, logon("u", "pw"))).getErrorCode());

		SessionHandle h = ConnectionManager.open(url(om.getPort()));
		ACK ok = ConnectionManager.send(h, logon("u", "pw"));
		assertEquals("u", str(ok.getArgList(), "loginName"));
		assertEquals("0-1", str(ok.getArgList(), "loginId"));
		// The logon path /Ent/ObjMgr is recorded as the instance of the server-side session.
		assertEquals("/Ent/ObjMgr", om.getSession(h.getTid()).getInstance());

		ArgList in = new ArgList();
		in.addArg("methodName", new ArgSpec("Echo"));
		// send also accepts the string form of the handle in place of the SessionHandle.
		ACK r = ConnectionManager.send(h.toString(), tx(new OMRPCRequest(506, ArgType.TypeServiceId, 9, in)));
		assertEquals("506 12 9 u", str(r.getArgList(), "call"));
		assertEquals("Echo", str(r.getArgList().getArg("args").getArgList(), "methodName"));
		// RPC code 8 has no registered handler, so the server answers ERR_RPC.
		assertEquals(OMServer.ERR_RPC, assertThrows(CSSException.class,
				() -> ConnectionManager.send(h, tx(new OMRPCRequest(8, 0, 0, null)))).getErrorCode());

		ConnectionManager.send(h, tx(new LogoffRequest()));
		assertNull(om.getSession(h.getTid()));
		assertEquals(OMServer.ERR_SESSION, assertThrows(CSSException.class,
				() -> ConnectionManager.send(h, tx(new OMRPCRequest(506, 0, 0, in)))).getErrorCode());
	}

	@Test
	void sendWithoutHandleTransactionOrRequest() throws Exception {
		SessionHandle h = ConnectionManager.open(url(om.getPort()));
		Transaction t = logon("u", "pw");
		// A null handle, a null transaction and a transaction with no request all fail with the
		// same code.
		assertEquals(8716588, assertThrows(ConMgrException.class, () -> ConnectionManager.send((SessionHandle) null, t)).getErrorCode());
		assertEquals(8716588, assertThrows(ConMgrException.class, () -> ConnectionManager.send((String) null, t)).getErrorCode());
		assertEquals(8716588, assertThrows(ConMgrException.class, () -> ConnectionManager.send(h, null)).getErrorCode());
		assertEquals(8716588, assertThrows(ConMgrException.class, () -> ConnectionManager.send(h.toString(), new Transaction())).getErrorCode());
	}

	@Test
	void loadBalancedOpenMovesPastADeadServer() throws Exception {
		// VS lists the closed port first and the running server second. VT has a single entry,
		// used only for the port lookup at the end.
		ConnectionManager.InitVirtualServer("VS=7:127.0.0.1:" + closedPort() + ";1:127.0.0.1:" + om.getPort() + " VT=1:h:1");
		String vurl = "siebel://VS/Ent/ObjMgr";
		assertTrue(new SISString(vurl).isLoadBalanced());
		// Open gets past the dead entry to the live one, and the handle keeps the virtual name
		// instead of the host and port.
		SessionHandle h = ConnectionManager.open(vurl);
		assertTrue(h.toString().startsWith(vurl + "/!1.fff."));
		// a pool made from the handle goes to the server the session lives on
		assertEquals(om.getPort(), new SISString(h).getPort());
		assertEquals("u", str(ConnectionManager.send(h, logon("u", "pw")).getArgList(), "loginName"));

		// A name with no entries, a non-numeric first field and port 0 are each rejected.
		for (String bad : new String[] { "VS", "VS=x:h:1", "VS=1:h:0" })
			assertThrows(ConMgrException.class, () -> VirtualServer.initializeVirtualServers(bad), bad);
		assertEquals(1, new SISString("siebel://VT/E/O").getPort());
	}

	@Test
	void staleReplyIsNeverReturned() throws Exception {
		// A bare connection with no session. The response set beforehand must be cleared when the
		// server answers with a NAK, so a leftover ACK cannot be mistaken for the reply.
		Connection c = new Connection(new SISString(url(om.getPort())), 5000);
		Transaction t = tx(new OMRPCRequest(506, 0, 0, null));
		t.setResponse(new ACK());
		// the request names no session, so the server answers with a NAK
		assertEquals(OMServer.ERR_SESSION, assertThrows(CSSException.class, () -> c.send(t)).getErrorCode());
		assertNull(t.getResponse());
		c.shutdownOutput();
	}

	@Test
	void deadPoolIsDroppedAndAttachedSessionReconnects() throws Exception {
		try (OMServer idle = server("om.idletimeout", "300")) {
			SessionHandle h = ConnectionManager.open(url(idle.getPort()));
			ConnectionManager.send(h, logon("u", "pw"));
			Thread.sleep(700);			// the server closes the silent connection
			assertThrows(ConMgrException.class, () -> ConnectionManager.send(h, logon("u", "pw")));
			// The failed send removes the dead pool stored under the handle's pool key.
			assertFalse(ConnectionManager.getPools().containsKey(h.toPoolKey()));
			// the token alone reaches the session again on a new pool and connection, without a hello
			ACK a = ConnectionManager.send(h.toString(), logon("u", "pw"));
			assertEquals("u", str(a.getArgList(), "loginName"));
			// The server still holds only one session, so the reconnect reattached the old one
			// instead of opening another.
			assertEquals(1, idle.getSessionCount());
		}
	}
}
