/*
 * Drives DependencyTracker.register through gateway discovery and profile fetch, and checks the
 * status it reports back. Each registration passes a Properties with stores, an encrypted auth
 * token and a callback target. The tracker calls Receiver.done, which puts the value map into a
 * static queue, and the test takes exactly one map per registration. The cases run in order on one
 * gateway, and the registry entry is broken and then repaired between them.
 */
package com.garbeno.opcgw;

import static com.garbeno.opcgw.cloudgateway.boot.DependencyTracker.GatewayStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.common.crypt.AESDCrypterTest;
import com.garbeno.opcgw.cloudgateway.boot.DependencyTracker;
import com.garbeno.opcgw.utils.ConnectionManager;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DependencyTrackerTest {

	/**
	 * A blocking queue lets the test wait, with a timeout, for a callback that arrives after
	 * register returns.
	 */
	static final LinkedBlockingQueue<HashMap<?, ?>> calls = new LinkedBlockingQueue<>();

	public static class Receiver {
		public void done(String tag, HashMap<?, ?> values) {
			calls.add(values);
		}
	}

	static Properties config(String host, String clientAuth) throws Exception {
		Properties p = new Properties();
		// Without a host, the CGHostURI key is left out entirely.
		if (host != null)
			p.setProperty("CGHostURI", host);
		p.setProperty("ClientAuth", clientAuth);
		p.setProperty("KeyStoreName", Fixture.jks);
		p.setProperty("TrustStoreName", Fixture.jks);
		// Both store passwords and the auth token are passed as AESDCrypterTest tokens. The auth
		// token wraps the Base64 of user:password.
		p.setProperty("KeyStorePassword", AESDCrypterTest.token(GatewayStandIn.STOREPASS));
		p.setProperty("TrustStorePassword", AESDCrypterTest.token(GatewayStandIn.STOREPASS));
		p.setProperty("AuthToken", AESDCrypterTest.token(Base64.getEncoder().encodeToString(
				(GatewayStandIn.USER + ":" + GatewayStandIn.PASSWORD).getBytes())));
		p.setProperty("ProfileProperty", "ProfileName");
		p.setProperty("ProfileName", "p1");
		p.setProperty("BaseUri", "/config/Profiles/");
		// The callback is described by its object, parameter types, values and method name.
		// CbParamValues gives tag for the first parameter and leaves the second null.
		p.put("CbObj", new Receiver());
		p.put("CbParams", new Class[] { String.class, Object.class });
		p.put("CbParamValues", new Object[] { "tag", null });
		p.setProperty("Method", "done");
		return p;
	}

	/** Registers, and returns the one callback; a second callback fails the test. */
	static HashMap<?, ?> register(Properties p) throws Exception {
		DependencyTracker.INSTANCE.register("comp", p);
		// Waits up to 60 s for the callback, then 500 ms more to confirm that no second one
		// follows.
		HashMap<?, ?> m = calls.poll(60, TimeUnit.SECONDS);
		assertNotNull(m);
		assertNull(calls.poll(500, TimeUnit.MILLISECONDS));
		return m;
	}

	@Test
	void callsBackWithTheGatewayStatus() throws Exception {
		GatewayStandIn gw = Fixture.start();
		ZKConfigOperations ops = new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		ops.create("/Profiles", "");
		ops.create("/Profiles/p1", "line1\nline2");

		// A gateway that does not answer: discovery fails.
		assertEquals(UNAVAILABLE, register(config("127.0.0.1:1", "true")).get("Status"));
		// A gateway that answers but whose registry entry cannot be read: discovery fails, and the
		// failed discovery is not taken up by the next registration.
		ConnectionManager.getInstance().getConnection().setData("/ServiceRegistry/Gateway", null, -1);
		assertEquals(UNAVAILABLE, register(config(gw.getHttpsConnect(), "true")).get("Status"));
		// After the entry is restored, a registration without a host reaches only LIGHTWEIGHT.
		ops.update("/ServiceRegistry/Gateway", "RR");
		assertEquals(LIGHTWEIGHT, register(config(null, "true")).get("Status"));
		// Turning ClientAuth off fails discovery even against the repaired gateway.
		assertEquals(UNAVAILABLE, register(config(gw.getHttpsConnect(), "false")).get("Status"));

		HashMap<?, ?> m = register(config(gw.getHttpsConnect(), "true"));
		assertEquals(RUNNING, m.get("Status"));
		// The profile comes back with each line ended by CRLF, including the last.
		assertEquals("line1\r\nline2\r\n", ((Properties) m.get("PropertySet")).getProperty("Profile"));

		String base = "https://" + gw.getHttpsConnect() + "/siebel/v1.0/cloudgateway/config/Profiles/";
		Properties p = config(gw.getHttpsConnect(), "true");
		// A Pivot list whose one URL exists keeps the status RUNNING. Adding the missing p2 below
		// turns it into PROFILEFETCHFAILED.
		p.put("Pivot", new ArrayList<>(List.of(base + "p1")));
		assertEquals(RUNNING, register(p).get("Status"));
		p = config(gw.getHttpsConnect(), "true");
		p.put("Pivot", new ArrayList<>(List.of(base + "p1", base + "p2")));
		assertEquals(PROFILEFETCHFAILED, register(p).get("Status"));
		p = config(gw.getHttpsConnect(), "true");
		// Naming p2 directly as the profile fails the fetch as well.
		p.setProperty("ProfileName", "p2");
		assertEquals(PROFILEFETCHFAILED, register(p).get("Status"));
	}
}
