/*
 * Tests ServiceRegistry. Constructing it over http or https writes its files into the data
 * directory. register writes the service node with its type and a server node below it holding an
 * encoded ServiceNode. The load and key methods rewrite that server node within fixed limits, and
 * deRegister removes it. ops reads the registry directly, and node decodes a server node's text
 * back into a ServiceNode, so each change can be checked.
 */
package com.garbeno.opcgw;

import static com.garbeno.stubs.gateway.GatewayStandIn.PASSWORD;
import static com.garbeno.stubs.gateway.GatewayStandIn.STOREPASS;
import static com.garbeno.stubs.gateway.GatewayStandIn.USER;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.EncoderDecoder;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.serviceregistry.ServiceNode;
import com.garbeno.opcgw.utils.serviceregistry.ServiceRegistry;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceRegistryTest {

	static GatewayStandIn gw;
	static String data;
	static ZKConfigOperations ops;

	@BeforeAll
	static void up() throws Exception {
		gw = Fixture.start();
		data = Fixture.dir.getPath();
		ops = new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
	}

	static ServiceRegistry https() throws Exception {
		return new ServiceRegistry(gw.getHttpsConnect(), Fixture.jks, STOREPASS, Fixture.jks, STOREPASS, USER, PASSWORD, data);
	}

	static ServiceNode node(String path) throws Exception {
		return (ServiceNode) EncoderDecoder.psToJSON(new SiebelPropertySet(ops.read(path)), ServiceNode.class);
	}

	@Test
	void constructsOverHttpAndHttpsAndFallsBackToStoredGateways() throws Exception {
		// Construction over http creates the client store file and the log file in the data
		// directory.
		new ServiceRegistry(gw.getHttpConnect(), null, null, null, null, USER, PASSWORD, data, false);
		assertTrue(new File(data, "cgclientstore.dat").isFile());
		assertTrue(new File(data, "GatewayServiceFramework.log").isFile());
		https();
		assertThrows(IOException.class, () -> new ServiceRegistry(gw.getHttpsConnect(), Fixture.jks, STOREPASS, Fixture.jks,
				STOREPASS, USER, "wrong", data));
		// A gateway that does not answer: the stored connect strings are tried next.
		Files.writeString(new File(data, "cgclientstore.dat").toPath(), "127.0.0.1:1\n" + gw.getHttpConnect() + "\n");
		new ServiceRegistry("127.0.0.1:1", null, null, null, null, USER, PASSWORD, data, false);
		assertThrows(IOException.class,
				() -> new ServiceRegistry("127.0.0.1:1", null, null, null, null, USER, PASSWORD, data, false));
	}

	@Test
	void registersLeastLoadedServiceAndKeepsLoadAndKeys() throws Exception {
		ServiceRegistry r = https();
		// A max load of 10 makes the service least-loaded ("LL"), and the server starts at load 0.
		r.register("svcLL", "host1", "host1:9001", 10, "k1,k2");
		assertEquals("LL", ops.read("/ServiceRegistry/svcLL"));
		ServiceNode n = node("/ServiceRegistry/svcLL/host1");
		assertEquals("host1:9001", n.getM_connectString());
		assertEquals(0, n.getM_currentLoad());
		assertEquals(10, n.getM_maxLoad());
		r.updateLoad(5);
		assertEquals(5, node("/ServiceRegistry/svcLL/host1").getM_currentLoad());
		// The load must stay between 0 and the max load, so 11 and -1 are both refused.
		assertThrows(GatewayRegistryGenericException.class, () -> r.updateLoad(11));
		assertThrows(GatewayRegistryGenericException.class, () -> r.updateLoad(-1));
		// 5 + 3 gives 8, and a further 3 would reach 11, over the max of 10. Taking 8 off gives 0,
		// and taking 1 more would go below 0.
		r.incrementLoadBy(3);
		assertEquals(8, node("/ServiceRegistry/svcLL/host1").getM_currentLoad());
		assertThrows(GatewayRegistryGenericException.class, () -> r.incrementLoadBy(3));
		r.decrementLoadBy(8);
		assertEquals(0, node("/ServiceRegistry/svcLL/host1").getM_currentLoad());
		assertThrows(GatewayRegistryGenericException.class, () -> r.decrementLoadBy(1));

		// Keys are kept as a comma-separated list. Adding a key already held is refused, and so is
		// removing one that is absent.
		r.addKeys("k3");
		assertEquals("k1,k2,k3", node("/ServiceRegistry/svcLL/host1").getStructnodes());
		assertThrows(GatewayRegistryGenericException.class, () -> r.addKeys("k1"));
		r.removeKeys("k2");
		assertEquals("k1,k3", node("/ServiceRegistry/svcLL/host1").getStructnodes());
		assertThrows(GatewayRegistryGenericException.class, () -> r.removeKeys("k7"));
		r.removeAllKeys();
		assertEquals("", node("/ServiceRegistry/svcLL/host1").getStructnodes());

		// The first registration fixed LL: a server without max load, or a negative one, is refused.
		assertThrows(GatewayRegistryGenericException.class, () -> https().register("svcLL", "host2", "host2:1", null, ""));
		assertThrows(GatewayRegistryGenericException.class, () -> https().register("svcLL", "host2", "host2:1", -1, ""));
		// deRegister removes only the server node. The service node keeps its type, and any later
		// deRegister or load change on this registry is refused.
		r.deRegister();
		assertFalse(ops.exists("/ServiceRegistry/svcLL/host1"));
		assertEquals("LL", ops.read("/ServiceRegistry/svcLL"));
		assertThrows(GatewayRegistryGenericException.class, r::deRegister);
		assertThrows(GatewayRegistryGenericException.class, () -> r.updateLoad(1));
	}

	@Test
	void registersRoundRobinServiceWithoutLoad() throws Exception {
		// A null max load makes the service round robin ("RR"). Load changes are then refused, but
		// keys still work.
		ServiceRegistry r = new ServiceRegistry(gw.getHttpConnect(), null, null, null, null, USER, PASSWORD, data, false);
		r.register("svcRR", "r1", "r1:1", null, "a");
		assertEquals("RR", ops.read("/ServiceRegistry/svcRR"));
		assertEquals("r1:1", node("/ServiceRegistry/svcRR/r1").getM_connectString());
		assertThrows(GatewayRegistryGenericException.class, () -> r.updateLoad(1));
		assertThrows(GatewayRegistryGenericException.class, () -> r.incrementLoadBy(1));
		r.addKeys("b");
		assertEquals("a,b", node("/ServiceRegistry/svcRR/r1").getStructnodes());
		// A round-robin service refuses a server registered with a max load.
		assertThrows(GatewayRegistryGenericException.class, () -> r.register("svcRR", "r2", "r2:2", 5, ""));
	}

	@Test
	void shortConstructorRegistersOverHttps() throws Exception {
		// The full https construction runs first. The short form is given only the connect string
		// and data directory, and it accepts a null max load and null keys.
		https();
		ServiceRegistry r = new ServiceRegistry(gw.getHttpsConnect(), data);
		r.register("svcShort", "s1", "s1:1", null, null);
		assertTrue(ops.exists("/ServiceRegistry/svcShort/s1"));
	}
}
