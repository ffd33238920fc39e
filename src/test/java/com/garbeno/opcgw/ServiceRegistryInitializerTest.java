/*
 * Checks that ServiceRegistryInitializer.init fills ServiceRegistryStore's map with one
 * ServiceDiscovery per service under /ServiceRegistry, including Gateway. It also checks that the
 * map follows services added or deleted afterwards. reg registers each server over https with the
 * connect string host + ":1".
 */
package com.garbeno.opcgw;

import static com.garbeno.stubs.gateway.GatewayStandIn.PASSWORD;
import static com.garbeno.stubs.gateway.GatewayStandIn.STOREPASS;
import static com.garbeno.stubs.gateway.GatewayStandIn.USER;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscovery;
import com.garbeno.opcgw.utils.serviceregistry.ServiceRegistry;
import com.garbeno.opcgw.utils.serviceregistry.ServiceRegistryInitializer;
import com.garbeno.opcgw.utils.serviceregistry.ServiceRegistryStore;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ServiceRegistryInitializerTest {

	static GatewayStandIn gw;

	static void reg(String svc, String host) throws Exception {
		new ServiceRegistry(gw.getHttpsConnect(), Fixture.jks, STOREPASS, Fixture.jks, STOREPASS, USER, PASSWORD,
				Fixture.dir.getPath()).register(svc, host, host + ":1", null, "");
	}

	/**
	 * Gives null both when the store has no entry and when getConnectString throws, so the await
	 * lambdas see null until a usable entry is present.
	 */
	static String pick(String svc) {
		ServiceDiscovery sd = ServiceRegistryStore.getObjMap().get(svc);
		try {
			return sd == null ? null : sd.getConnectString(null);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Test
	void fillsTheStoreAndFollowsServicesAddedLater() throws Exception {
		gw = Fixture.start();
		// The gateway learns its own https address from this request.
		reg("svcA", "a1");
		new ServiceRegistryInitializer().init();
		HashMap<String, ServiceDiscovery> store = ServiceRegistryStore.getObjMap();
		assertTrue(store.containsKey("Gateway"));
		assertEquals("a1:1", pick("svcA"));
		reg("svcB", "b1");
		assertEquals("b1:1", Fixture.await(() -> pick("svcB")));
		reg("svcC", "c1");
		assertEquals("c1:1", Fixture.await(() -> pick("svcC")));
		ZKConfigOperations ops = new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		ops.delete("/ServiceRegistry/svcB");
		// Deleting svcB's node removes only its entry, and svcC stays.
		assertEquals(Boolean.TRUE, Fixture.await(() -> !store.containsKey("svcB")));
		assertTrue(store.containsKey("svcC"));
		// Once the registry has no children, a service registered after is still followed.
		for (String c : ops.getChildren("/ServiceRegistry"))
			ops.delete("/ServiceRegistry/" + c);
		// Deleting every child, Gateway included, leaves the map empty.
		assertEquals(Boolean.TRUE, Fixture.await(() -> store.isEmpty()));
		reg("svcD", "d1");
		assertEquals("d1:1", Fixture.await(() -> pick("svcD")));
	}
}
