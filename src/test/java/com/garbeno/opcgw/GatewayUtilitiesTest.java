/*
 * Starts the shared gateway with an extra JAX-RS resource that throws a chosen exception, then
 * checks how the exception mappers render each one. It also exercises the opcgw utilities against
 * that gateway: credential checks over HTTP and HTTPS, connect strings from the registry and from
 * a file, CommonUtils helpers, property-set and JSON conversion, the default logger, and
 * SiebCtlUtil driving the siebctl script that Fixture installed. get joins the status and body
 * with a space so each reply is checked in one assertion.
 */
package com.garbeno.opcgw;

import static com.garbeno.stubs.gateway.GatewayStandIn.PASSWORD;
import static com.garbeno.stubs.gateway.GatewayStandIn.STOREPASS;
import static com.garbeno.stubs.gateway.GatewayStandIn.USER;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.CGConfigBadVersion;
import com.garbeno.opcgw.utils.CGConfigNodeExists;
import com.garbeno.opcgw.utils.CGConfigNotEmpty;
import com.garbeno.opcgw.utils.CGSystemExeptionMapper;
import com.garbeno.opcgw.utils.CommonUtils;
import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.ConnectStringUtility;
import com.garbeno.opcgw.utils.EncoderDecoder;
import com.garbeno.opcgw.utils.ExecutionFailedException;
import com.garbeno.opcgw.utils.SiebCtlUtil;
import com.garbeno.opcgw.utils.ValidateCredentials;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;
import com.garbeno.opcgw.utils.servicediscovery.ServiceNode;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GatewayUtilitiesTest {

	static GatewayStandIn gw;
	static String base;

	/**
	 * GET /fail/{kind} throws the exception named by kind. Any other kind throws an
	 * IllegalStateException.
	 */
	@Path("/fail")
	public static class FailResource {
		@GET
		@Path("{kind}")
		public String fail(@PathParam("kind") String kind) throws Throwable {
			switch (kind) {
				case "exists": throw new CGConfigNodeExists("Profile", "create", "p1");
				case "version": throw new CGConfigBadVersion("Profile", "update", "p1");
				case "failed": throw new ExecutionFailedException("Server", "start", "s1");
				case "notempty": throw new CGConfigNotEmpty("Profile", "delete", "p1");
				case "joined": throw new ConfigNodeNotExists();
				case "system": throw new CGSystemExeptionMapper("Profile", "read", "p1");
				default: throw new IllegalStateException(kind);
			}
		}
	}

	@BeforeAll
	static void up() throws Exception {
		// Fixture.start ignores its arguments once a gateway exists, so FailResource is only
		// registered if this class starts the gateway first.
		gw = Fixture.start(FailResource.class);
		base = "http://" + gw.getHttpConnect();
	}

	static String get(String url) throws Exception {
		// Builds a new client for each call, with 10 s limits on both the connect and the request.
		HttpResponse<String> r = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build().send(HttpRequest
				.newBuilder(URI.create(base + url)).timeout(Duration.ofSeconds(10)).header("Accept", "*/*").build(),
				HttpResponse.BodyHandlers.ofString());
		return r.statusCode() + " " + r.body();
	}

	@Test
	void mappersAnswerWithTheThrownExceptionsText() throws Exception {
		// The expected texts keep a double space after the third constructor part.
		assertEquals("409 {\"status\":\"Profile create p1  already exists.Please use a different name\"}", get("/fail/exists"));
		assertEquals("404 {\"status\":\"Profile update p1  has bad version\"}", get("/fail/version"));
		assertEquals("404 {\"status\":\"Server start s1  does not exist\"}", get("/fail/failed"));
		assertEquals("404 {\"status\":\"Profile delete p1  not empty\"}", get("/fail/notempty"));
		// A ConfigNodeNotExists built with no arguments still maps to 404, and only the status is
		// checked.
		assertTrue(get("/fail/joined").startsWith("404 "));
		// An exception type with no mapper ends as a 500.
		assertTrue(get("/fail/other").startsWith("500 "));
		assertEquals("500 {\"status\":\"Profile read p1 Internal Server Error\"}", get("/fail/system"));
		// A real config read of a missing profile goes through the same 404 mapping.
		assertEquals("404 {\"status\":\"config read /Profiles/none  does not exist\"}",
				get("/siebel/v1.0/cloudgateway/config/Profiles/none"));
	}

	@Test
	void validatesCredentialsAndSendsRequests() {
		String boot = "/siebel/v1.0/cloudgateway/bootstrapCG";
		// Over plain HTTP with no stores, the right password validates and a wrong one does not.
		assertTrue(ValidateCredentials.doValidation(null, null, null, null, USER, PASSWORD, base + boot, false));
		assertFalse(ValidateCredentials.doValidation(null, null, null, null, USER, "bad", base + boot, false));
		String https = "https://" + gw.getHttpsConnect() + boot;
		assertTrue(ValidateCredentials.doValidation(Fixture.jks, STOREPASS, Fixture.jks, STOREPASS, USER, PASSWORD, https, true));
		// Without a key store name, the HTTPS check fails even with the right password.
		assertFalse(ValidateCredentials.doValidation(null, STOREPASS, Fixture.jks, STOREPASS, USER, PASSWORD, https, true));
		assertTrue(ValidateCredentials.sendHTTPRequest(USER, PASSWORD, https, "GET"));
		assertFalse(ValidateCredentials.sendHTTPRequest(USER, "bad", https, "GET"));
		// sendHTTPRequest returns false for a DELETE even with good credentials.
		assertFalse(ValidateCredentials.sendHTTPRequest(USER, PASSWORD, https, "DELETE"));
	}

	@Test
	void readsConnectStringsFromRegistryAndFile() throws Exception {
		ZKConfigOperations ops = new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		// The registry node yields the gateway's HTTPS connect string, and a missing node yields
		// null rather than an empty list.
		assertEquals(List.of(gw.getHttpsConnect()), ConnectStringUtility.getConnectStrings(ops, "/ServiceRegistry/Gateway"));
		assertNull(ConnectStringUtility.getConnectStrings(ops, "/none"));
		File f = new File(Fixture.dir, "list.dat");
		Files.writeString(f.toPath(), "h1:1\nh2:2\n");
		// The file gives one connect string per line, and a missing file also yields null.
		assertEquals(List.of("h1:1", "h2:2"), ConnectStringUtility.getConnectStringfromFile(f.getPath()));
		assertNull(ConnectStringUtility.getConnectStringfromFile(f.getPath() + ".none"));
	}

	@Test
	void commonUtilsReadHomeNumbersAndPorts() throws Exception {
		assertEquals(Fixture.dir.getAbsolutePath(), CommonUtils.getSiebelHome());
		assertTrue(CommonUtils.isInteger("-12"));
		// 2147483648 is one past Integer.MAX_VALUE, so isInteger rejects it while -12 passes.
		assertFalse(CommonUtils.isInteger("2147483648"));
		assertTrue(CommonUtils.isPortInUse("127.0.0.1", Integer.parseInt(gw.getHttpConnect().split(":")[1])));
		// Binds an ephemeral loopback port and closes it again, which gives a port that is very
		// likely free for the negative check.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		s.close();
		assertFalse(CommonUtils.isPortInUse("127.0.0.1", s.getLocalPort()));
	}

	@Test
	void encoderDecoderConvertsPropertySetsAndJson() throws Exception {
		SiebelPropertySet ps = new SiebelPropertySet();
		ps.setProperty("connectString", "h:1");
		ps.setProperty("currentload", "5");
		ps.setProperty("maxload", "10");
		ps.setProperty("key_list", "a,b");
		// The property set is encoded to a string and parsed back before conversion. key_list
		// lands in structnodes, and the load strings become ints.
		ServiceNode n = (ServiceNode) EncoderDecoder.psToJSON(new SiebelPropertySet(ps.encodeAsString()), ServiceNode.class);
		assertEquals("h:1", n.getM_connectString());
		assertEquals(5, n.getM_currentLoad());
		assertEquals(10, n.getM_maxLoad());
		assertEquals("a,b", n.getStructnodes());
		// encodeData and decodeData round-trip the node and keep structnodes.
		ServiceNode back = (ServiceNode) EncoderDecoder.decodeData(EncoderDecoder.encodeData(n), ServiceNode.class);
		assertEquals("a,b", back.getStructnodes());
		ps.setProperty("currentload", "five");
		// A non-numeric load makes the conversion fail with IOException.
		assertThrows(IOException.class, () -> EncoderDecoder.psToJSON(ps, ServiceNode.class));
	}

	@Test
	void defaultLoggerWritesTheFrameworkLog() throws Exception {
		File d = new File(Fixture.dir, "logs");
		// The default logger writes GatewayServiceFramework.log into the given directory.
		SRDLogging.getInstance().configureDefaultLogger(d.getPath());
		SRDLogging.getInstance().getLogger().info("hello");
		SRDLogging.getInstance().getLogger().debug("hidden");
		String log = Files.readString(new File(d, "GatewayServiceFramework.log").toPath());
		// The whole file must match one INFO line, so the debug message must not be written. The
		// pattern accepts any timestamp.
		assertTrue(log.matches("\\d{4}-\\d\\d-\\d\\d [0-9:,]+ INFO  GtwySvcFrmwrkLog : hello\\R"), log);
	}

	@Test
	void siebctlCreatesQueriesStartsStopsAndDeletesServers() throws Exception {
		SiebCtlUtil u = new SiebCtlUtil();
		assertEquals("Created", u.Create("s1", new ArrayList<>(List.of("Port=2321"))));
		// Creating s1 a second time fails.
		assertThrows(ExecutionFailedException.class, () -> u.Create("s1", null));
		assertEquals("stopped", u.Query("s1", null));
		assertEquals("Started", u.Start("s1", null));
		assertEquals("started", u.Query("s1", null));
		// Starting a server that is already started fails, as does stopping s1 after it is
		// deleted.
		assertThrows(ExecutionFailedException.class, () -> u.Start("s1", null));
		assertEquals("Stopped", u.Stop("s1", null));
		assertEquals("Deleted", u.Delete("s1", null));
		// After a delete, Query reports not exist instead of throwing.
		assertEquals("not exist", u.Query("s1", null));
		assertThrows(ExecutionFailedException.class, () -> u.Stop("s1", null));
		// the reply carries no server name that could hold a code
		assertEquals("Created", u.Create("node2001", null));
		assertEquals("stopped", u.Query("node2001", null));
		assertThrows(ExecutionFailedException.class, () -> u.Start("cache200", null));
		// An empty server name throws IOException rather than ExecutionFailedException.
		assertThrows(IOException.class, () -> u.Create("", null));
		assertThrows(IOException.class, () -> u.Query("", null));
		// a siebctl that writes nothing has failed
		File ctl = new File(Fixture.dir, "gtwysrvr/bin/siebctl");
		byte[] script = Files.readAllBytes(ctl.toPath());
		// siebctl is replaced by an empty script. finally writes the saved bytes back so the other
		// tests keep working.
		Files.writeString(ctl.toPath(), "#!/bin/sh\n");
		try {
			assertThrows(ExecutionFailedException.class, () -> u.Create("s2", null));
		} finally {
			Files.write(ctl.toPath(), script);
		}
	}
}
