/*
 * Loads connection-manager settings from a bundle, checks each one against a live OMServer, then
 * overrides them with the static setters and checks again. The server handles RPC 15 by sleeping
 * for the requested milliseconds while two static counters track how many calls run at once. That
 * peak is how the test sees the pool size. concurrent resets only the peak before each batch of
 * threads.
 */
package com.garbeno.om.conmgr;

import static com.garbeno.om.conmgr.OmTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.om.sisnapi.OMRPCRequest;
import com.garbeno.stubs.om.OMServer;

import java.net.SocketTimeoutException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings of the siebel bundle, then the static setters. */
class SettingsTest {
	static OMServer om;
	/**
	 * busy counts the calls currently inside the handler. most keeps the highest value busy has
	 * reached since the last reset.
	 */
	static final AtomicInteger busy = new AtomicInteger(), most = new AtomicInteger();

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		om = server();
		// sleeps the asked ms and notes how many calls ran at once
		om.register(15, (s, c) -> {
			// The call is counted before the max is taken, so it includes itself. With three
			// workers overlapping, most becomes 3.
			most.accumulateAndGet(busy.incrementAndGet(), Math::max);
			try {
				// An interrupt ends the sleep early, and busy is still decremented afterwards.
				Thread.sleep(c.args.getArg("ms").getInt());
			} catch (InterruptedException e) {
			}
			busy.decrementAndGet();
			return null;
		});
		// The bundle sets an 800 ms transaction timeout, a pool of 3, a 77 s session timeout, 2
		// open attempts, and a virtual host VB aimed at this server's port.
		bundle(dir, "siebel.conmgr.txtimeout", "800", "siebel.conmgr.poolsize", "3", "siebel.conmgr.sesstimeout", "77",
				"siebel.conmgr.retry", "2", "siebel.conmgr.virtualhosts", "VB=1:127.0.0.1:" + om.getPort());
	}

	@AfterAll
	static void stop() {
		om.close();
	}

	/**
	 * Returns a task that sends RPC 15 with the ms argument on session h. Checked failures are
	 * wrapped so the task fits Runnable, and callers unwrap the cause.
	 */
	static Runnable sleep(SessionHandle h, int ms) {
		return () -> {
			com.garbeno.om.sisnapi.ArgList a = new com.garbeno.om.sisnapi.ArgList();
			a.addArg("ms", new com.garbeno.om.sisnapi.ArgSpec(ms));
			try {
				ConnectionManager.send(h, tx(new OMRPCRequest(15, 0, 0, a)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/** Runs n calls at once and returns how many the server ran at the same time. */
	static int concurrent(SessionHandle h, int n) throws Exception {
		most.set(0);
		List<Thread> ts = new ArrayList<>();
		for (int i = 0; i < n; i++)
			ts.add(new Thread(sleep(h, 300)));
		ts.forEach(Thread::start);
		for (Thread t : ts)
			t.join(10000);
		return most.get();
	}

	@Test
	void bundleSettingsThenSetters() throws Exception {
		assertEquals(800, ConnectionManager.getConnTxTimeout());
		// retry
		ConMgrException e = assertThrows(ConMgrException.class, () -> ConnectionManager.open(url(ConnectionManagerTest.closedPort())));
		assertEquals("Unable to open a session after 2 attempts.", e.getMessage());
		// virtual hosts and session timeout
		SessionHandle h = ConnectionManager.open("siebel://VB/Ent/ObjMgr");
		assertEquals(77, om.getSession(h.getTid()).getTimeoutSec());
		ConnectionManager.send(h, logon("u", "pw"));
		// pool size
		assertEquals(3, concurrent(h, 5));
		// transaction timeout: a call slower than it fails
		e = assertThrows(ConMgrException.class, () -> {
			try {
				sleep(h, 1500).run();
			} catch (IllegalStateException x) {
				// Unwrapping lets assertThrows see the ConMgrException itself rather than the
				// wrapper.
				throw x.getCause();
			}
		});
		// 1500 ms exceeds the 800 ms limit, so the client's read times out.
		assertInstanceOf(SocketTimeoutException.class, e.getCause());
		for (int i = 0; i < 50 && busy.get() > 0; i++)
			Thread.sleep(100);			// the server finishes the abandoned call

		ConnectionManager.setSessionTimeout(12);
		ConnectionManager.setPoolSize(1);
		// The pool therefore stays at 1 for the next session.
		ConnectionManager.setPoolSize(500);				// out of range: ignored
		ConnectionManager.setConnTxTimeout(4000);
		SessionHandle h2 = ConnectionManager.open(url(om.getPort()));
		assertEquals(12, om.getSession(h2.getTid()).getTimeoutSec());
		ConnectionManager.send(h2, logon("u", "pw"));
		// With a pool of 1, the three calls run one after another.
		assertEquals(1, concurrent(h2, 3));
		// Under the raised 4000 ms timeout, the same 1500 ms call now succeeds.
		sleep(h2, 1500).run();
	}
}
