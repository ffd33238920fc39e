/*
 * Tests ServiceDiscovery against the gateway from Fixture.start(). ServiceRegistry clients first
 * register servers under a service, then a discovery client discovers that service and hands out
 * connect strings through getConnectString. reg passes a max load of 10 for the least-loaded
 * services and null for the round-robin ones. The tests share one gateway and data directory, set
 * up once in up(). Each uses its own service names, so no test sees another's servers.
 */
package com.garbeno.opcgw;

import static com.garbeno.stubs.gateway.GatewayStandIn.PASSWORD;
import static com.garbeno.stubs.gateway.GatewayStandIn.STOREPASS;
import static com.garbeno.stubs.gateway.GatewayStandIn.USER;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.opcgw.utils.ConnectionManager;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.servicediscovery.LLLoadBalancingStrategy;
import com.garbeno.opcgw.utils.servicediscovery.RRLoadBalancingStrategy;
import com.garbeno.opcgw.utils.servicediscovery.ServiceData;
import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscovery;
import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscoveryInternal;
import com.garbeno.opcgw.utils.servicediscovery.ServiceNode;
import com.garbeno.opcgw.utils.serviceregistry.ServiceRegistry;
import com.garbeno.stubs.gateway.GatewayStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceDiscoveryTest {

	static GatewayStandIn gw;
	static String data;

	@BeforeAll
	static void up() throws Exception {
		gw = Fixture.start();
		data = Fixture.dir.getPath();
	}

	/**
	 * Builds the connect string from the host name without its first character, so "h1" gives
	 * "h1:1" and "a1" gives "a1:1". The registry is returned so the test can later change its load
	 * or deregister it.
	 */
	static ServiceRegistry reg(String svc, String host, Integer max, String keys) throws Exception {
		ServiceRegistry r = new ServiceRegistry(gw.getHttpConnect(), null, null, null, null, USER, PASSWORD, data, false);
		r.register(svc, host, host + ":" + host.substring(1), max, keys);
		return r;
	}

	static ServiceDiscovery http() throws Exception {
		return new ServiceDiscovery(gw.getHttpConnect(), null, null, null, null, USER, PASSWORD, data, false);
	}

	/**
	 * Keeps the picks in call order, so a round-robin cycle can be checked position by position.
	 */
	static List<String> picks(ServiceDiscovery sd, String key, int n) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < n; i++)
			l.add(sd.getConnectString(key));
		return l;
	}

	@Test
	void constructsOverHttpAndHttpsAndRefusesBadCredentials() throws Exception {
		http();
		new ServiceDiscovery(gw.getHttpsConnect(), Fixture.jks, STOREPASS, Fixture.jks, STOREPASS, USER, PASSWORD, data);
		// A wrong password makes the constructor fail with IOException.
		assertThrows(IOException.class,
				() -> new ServiceDiscovery(gw.getHttpConnect(), null, null, null, null, USER, "bad", data + "/none", false));
	}

	@Test
	void leastLoadedFollowsLoadChangesRegistrationsAndKeys() throws Exception {
		ServiceRegistry a = reg("svcLL", "h1", 10, "k1");
		ServiceRegistry b = reg("svcLL", "h2", 10, "k9");
		ServiceDiscovery sd = http();
		sd.discover("svcLL", null);
		// Both carry load 0: the key decides.
		assertEquals("h2:2", sd.getConnectString("k9"));
		assertEquals("h1:1", sd.getConnectString("k1"));
		// k5 is in no server's keys, so there is nothing to pick.
		assertNull(sd.getConnectString("k5"));
		// With h1 at load 5 and h2 at 0, a pick without a key goes to h2. After h2 rises to 7, h1
		// at 5 is the lower one again.
		a.updateLoad(5);
		assertEquals("h2:2", Fixture.await(() -> "h2:2".equals(sd.getConnectString(null)) ? "h2:2" : null));
		b.updateLoad(7);
		assertEquals("h1:1", Fixture.await(() -> "h1:1".equals(sd.getConnectString(null)) ? "h1:1" : null));
		// A new server starts at load 0, so it wins until it deregisters. The pick then falls back
		// to h1, because 5 is less than 7.
		ServiceRegistry c = reg("svcLL", "h3", 10, "k1");
		assertEquals("h3:3", Fixture.await(() -> "h3:3".equals(sd.getConnectString(null)) ? "h3:3" : null));
		c.deRegister();
		assertEquals("h1:1", Fixture.await(() -> "h1:1".equals(sd.getConnectString(null)) ? "h1:1" : null));
	}

	@Test
	void roundRobinCyclesAndTwoServicesStayApart() throws Exception {
		reg("svcA", "a1", 10, "");
		reg("svcRR", "r1", null, "");
		reg("svcRR", "r2", null, "");
		ServiceDiscovery sa = http();
		sa.discover("svcA", null);
		ServiceDiscovery sr = http();
		sr.discover("svcRR", "");
		List<String> p = picks(sr, null, 4);
		// Four picks repeat with period two, and the first two are both servers, in either order.
		assertEquals(p.get(0), p.get(2));
		assertEquals(p.get(1), p.get(3));
		assertEquals(List.of("r1:1", "r2:2"), p.subList(0, 2).stream().sorted().toList());
		// The discovery client for svcA still gives only a1, so each client keeps to the service
		// it discovered.
		assertEquals("a1:1", sa.getConnectString(null));
	}

	@Test
	void filterKeysLimitDiscoveryAndUnknownServicesAreRefused() throws Exception {
		reg("svcF", "f1", null, "x");
		reg("svcF", "f2", null, "y,z");
		ServiceDiscovery sd = http();
		// The filter y matches only f2, whose keys are "y,z", so f1 with key x is never handed
		// out.
		sd.discover("svcF", "y");
		assertEquals(List.of("f2:2", "f2:2", "f2:2"), picks(sd, null, 3));
		// No server to pick before discover, nor after a refused one.
		ServiceDiscovery none = http();
		assertNull(none.getConnectString(null));
		assertThrows(GatewayRegistryGenericException.class, () -> none.discover("svcNone", null));
		assertNull(none.getConnectString(null));
	}

	@Test
	void strategiesPickFromTheDataTheyHoldNow() {
		ServiceData d1 = new ServiceData(), d2 = new ServiceData();
		ServiceNode a = new ServiceNode(), b = new ServiceNode();
		a.setM_serverName("a");
		b.setM_serverName("b");
		d1.addNode(a);
		d2.addNode(b);
		LLLoadBalancingStrategy ll = new LLLoadBalancingStrategy(d1);
		// The least-loaded strategy gives the same node on repeated calls when the data holds only
		// that node.
		assertSame(a, ll.getAvailableServiceNode(null));
		assertSame(a, ll.getAvailableServiceNode(null));
		RRLoadBalancingStrategy rr = new RRLoadBalancingStrategy(d1);
		// The round-robin strategy picks from the data set last, d2, not from the data it was
		// built with.
		rr.setSD(d2);
		assertSame(b, rr.getAvailableServiceNode(null));
	}

	@Test
	void sharedInstanceWritesTheMetafileAndRefusesAServiceNodeWithoutData() throws Exception {
		reg("svcI", "i1", null, "");
		new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		// svcN is created with no data, so no load-balancing type is stored for it, and
		// discovering it is refused.
		ConnectionManager.getInstance().getConnection().create("/ServiceRegistry/svcN", null, ZooDefs.Ids.OPEN_ACL_UNSAFE,
				CreateMode.PERSISTENT);
		File meta = new File(data, "shared.dat");
		ServiceDiscoveryInternal sdi = ServiceDiscoveryInternal.getInstance(gw.getHttpConnect(), null, null, null, null, null,
				meta.getPath(), "http://");
		assertThrows(GatewayRegistryGenericException.class, () -> sdi.discover("svcN", null));
		sdi.discover("svcI", null);
		assertEquals("i1:1", sdi.getConnectString(null));
		// The metafile ends up holding the https connect string that the gateway registered under
		// /ServiceRegistry/Gateway.
		assertEquals(gw.getHttpsConnect(), Files.readString(meta.toPath()).trim());
	}

	@Test
	void encodedCredentialsKeepColonsInThePassword() throws Exception {
		// The encoded value holds two colons, and the local server answers 200 only when it is
		// sent unchanged after "Basic ".
		String cred = Base64.getEncoder().encodeToString("tenant:app:key".getBytes(StandardCharsets.UTF_8));
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", x -> {
			x.sendResponseHeaders(("Basic " + cred).equals(x.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, -1);
			x.close();
		});
		s.start();
		try {
			String at = "127.0.0.1:" + s.getAddress().getPort();
			// A fresh directory means these clients find no connect strings stored by earlier
			// clients in the shared data directory.
			String dir = Files.createTempDirectory(Fixture.dir.toPath(), "colon").toString();
			new ServiceDiscovery(at, null, null, null, null, cred, dir, false);
			new ServiceRegistry(at, null, null, null, null, cred, dir, false);
		} finally {
			// Stopping in finally frees the port even when a constructor throws.
			s.stop(0);
		}
	}
}
