/*
 * Runs one create-read-update-delete script against both the ZooKeeper and the registry
 * implementations of ConfigOperation, on the gateway Fixture shares across test classes. It then
 * checks tree reads, the failure when the gateway property file is missing, and ZKConnection
 * reconnects. crud expects root to be absent at the start and removes it, with its children, at
 * the end.
 */
package com.garbeno.opcgw;

import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.opcgw.cloudgateway.CGConfig;
import com.garbeno.opcgw.utils.CGConfigNodeExists;
import com.garbeno.opcgw.utils.ConfigNodeExists;
import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.ConfigOperation;
import com.garbeno.opcgw.utils.RegistryConfigOperations;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.ZKConnection;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigOperationsTest {

	static GatewayStandIn gw;

	@BeforeAll
	static void up() throws Exception {
		// Fixture.start returns the same gateway to every caller in the JVM.
		gw = Fixture.start();
	}

	static void crud(ConfigOperation ops, String root) throws Exception {
		ops.create(root, "v");
		// A duplicate create throws ConfigNodeExists, and the test requires the CGConfigNodeExists
		// subtype.
		ConfigNodeExists dup = assertThrows(ConfigNodeExists.class, () -> ops.create(root, "w"));
		assertTrue(dup instanceof CGConfigNodeExists);
		assertEquals("v", ops.read(root));
		ops.update(root, "v2");
		assertEquals("v2", ops.read(root));
		ops.create(root + "/a", "1");
		ops.create(root + "/a/b", "2");
		// The ephemeral node blocks a second create like any other node and is listed among the
		// children.
		ops.createEphemeral(root + "/e", "3");
		assertEquals("3", ops.read(root + "/e"));
		assertThrows(ConfigNodeExists.class, () -> ops.createEphemeral(root + "/e", "3"));
		// Children come back by name only and in no fixed order, so they are sorted before
		// comparing.
		assertEquals(List.of("a", "e"), ops.getChildren(root).stream().sorted().toList());
		assertTrue(ops.exists(root + "/a/b"));
		// root still has a, a/b and e at this point, and it must be removed along with them.
		ops.delete(root);
		assertFalse(ops.exists(root));
		assertThrows(ConfigNodeNotExists.class, () -> ops.read(root));
		assertThrows(ConfigNodeNotExists.class, () -> ops.update(root, "x"));
		assertThrows(ConfigNodeNotExists.class, () -> ops.getChildren(root));
		// Deleting a node that is already gone fails rather than being ignored.
		assertThrows(ConfigNodeNotExists.class, () -> ops.delete(root));
	}

	@Test
	void zooKeeperOperationsCreateReadUpdateDelete() throws Exception {
		crud(new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD), "/zk");
	}

	@Test
	void registryOperationsCreateReadUpdateDeleteAndReadTrees() throws Exception {
		RegistryConfigOperations ops = new RegistryConfigOperations();
		crud(ops, "/reg");
		ops.create("/t", "v");
		ops.create("/t/a", "1");
		ops.create("/t/a/b", "2");
		// readTree nests Properties: a node's own value sits under its full path, and each child
		// is a Properties under the child's name.
		Properties tree = ops.readTree("/t");
		assertEquals("v", tree.get("/t"));
		Properties a = (Properties) tree.get("a");
		assertEquals("1", a.get("/t/a"));
		assertEquals("2", ((Properties) a.get("b")).get("/t/a/b"));
		assertThrows(ConfigNodeNotExists.class, () -> ops.readTree("/t/none"));
	}

	@Test
	void noGatewayPropertyFileMeansNoRegistry() {
		String file = System.getProperty(CGConfig.PROPFILE_SETTING);
		// Points the property file setting at a missing file. The finally block restores it so
		// later tests still find the gateway.
		System.setProperty(CGConfig.PROPFILE_SETTING, file + ".missing");
		try {
			assertThrows(IOException.class, ZKConfigOperations::new);
			assertThrows(IOException.class, RegistryConfigOperations::new);
		} finally {
			System.setProperty(CGConfig.PROPFILE_SETTING, file);
		}
	}

	@Test
	void connectionReconnectsAfterClose() throws Exception {
		ZKConnection c = new ZKConnection();
		c.connect(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		assertTrue(c.getStatus());
		c.close();
		// The status drops after close without the test waiting on it directly, so it is polled
		// for up to 10 s.
		assertEquals(Boolean.TRUE, Fixture.await(() -> !c.getStatus()));
		c.reConnect();
		assertTrue(c.getStatus());
		// A non-null result for the root path shows the new connection can be used.
		assertNotNull(c.getConnection().exists("/", false));
		// connect after close waits for the new session too
		c.close();
		assertEquals(Boolean.TRUE, Fixture.await(() -> !c.getStatus()));
		c.connect(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		assertTrue(c.getStatus());
	}
}
