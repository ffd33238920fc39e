/*
 * Stand-in for the cloud gateway, the server that the registry and discovery clients
 * (com.garbeno.opcgw) authenticate against and ask for the registry's connect information.
 * It is a small Jersey application on the JDK HTTP server, on 127.0.0.1 over http and https,
 * with the project's GatewayAuthenticationFilter and exception mappers, serving only:
 *   GET /siebel/v1.0/cloudgateway/bootstrapCG                                       200 for its Basic credentials
 *   GET /siebel/v1.0/cloudgateway/deployments/cg-cluster/cgregistoryconnectstring   the registry's connect info
 *   GET /siebel/v1.0/cloudgateway/config/<path>   text of registry node /<path> (profiles and pivots)
 * It runs a ZooKeeper server in-process unless pointed at one, writes the gateway property file
 * (SIEBEL_CONFIG_HOME and the registry connect info) and registers itself under
 * /ServiceRegistry/Gateway as the project's gateways do.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=com.garbeno.stubs.gateway.GatewayStandIn -Dexec.args="DIR [ZKCONNECT]"
 */
package com.garbeno.stubs.gateway;

import com.garbeno.opcgw.cloudgateway.CGConfig;
import com.garbeno.opcgw.cloudgateway.GatewayAuthenticationFilter;
import com.garbeno.opcgw.utils.CGConfigBadVersion;
import com.garbeno.opcgw.utils.CGConfigNodeExists;
import com.garbeno.opcgw.utils.CGConfigNodeNotExits;
import com.garbeno.opcgw.utils.CGConfigNotEmpty;
import com.garbeno.opcgw.utils.CGSystemExeptionMapper;
import com.garbeno.opcgw.utils.CloudGatewayRegistry;
import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.EncoderDecoder;
import com.garbeno.opcgw.utils.ErrorStatus;
import com.garbeno.opcgw.utils.ExecutionFailedException;
import com.garbeno.opcgw.utils.RegistryConfigOperations;
import com.garbeno.opcgw.utils.serviceregistry.ServiceNode;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyWriter;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class GatewayStandIn {

	public static final String STOREPASS = "changeit";
	public static final String USER = "tenant";
	public static final String PASSWORD = "appkey";
	public static final String ZKUSER = "zkuser";
	public static final String ZKPASSWORD = "zkpass";

	private ServerCnxnFactory m_zkFactory;
	private String m_zkConnect;
	private HttpServer m_http;
	private HttpsServer m_https;

	/**
	 * Makes dir/gateway.jks (password changeit): an RSA key whose certificate names 127.0.0.1 and
	 * localhost. It serves as the gateway's key store and as the clients' key and trust store.
	 */
	public static File keyStore(File dir) throws IOException, InterruptedException {
		File jks = new File(dir, "gateway.jks");
		if (jks.isFile())
			return jks;
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "JKS", "-validity", "2",
				"-keystore", jks.getPath(), "-storepass", STOREPASS, "-keypass", STOREPASS, "-dname", "CN=localhost",
				"-ext", "SAN=ip:127.0.0.1,dns:localhost").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new IOException("keytool failed");
		return jks;
	}

	/**
	 * Starts the gateway with its files in dir; zkConnect null starts a ZooKeeper server too.
	 * Extra components (resources, providers) are added to the web application.
	 */
	public static GatewayStandIn start(File dir, String zkConnect, Object... extra) throws Exception {
		GatewayStandIn g = new GatewayStandIn();
		dir.mkdirs();
		g.m_zkConnect = zkConnect;
		if (zkConnect == null) {
			File data = new File(dir, "zkdata");
			data.mkdirs();
			g.m_zkFactory = ServerCnxnFactory.createFactory(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 100);
			g.m_zkFactory.startup(new ZooKeeperServer(data, data, 2000));
			g.m_zkConnect = "127.0.0.1:" + g.m_zkFactory.getLocalPort();
		}
		File propFile = new File(dir, "gateway.properties");
		Properties prop = new Properties();
		prop.setProperty("SIEBEL_CONFIG_HOME", dir.getAbsolutePath());
		prop.setProperty(CloudGatewayRegistry.REGCONNECTSTRING, g.m_zkConnect);
		prop.setProperty(CloudGatewayRegistry.REGUSERNAME, ZKUSER);
		prop.setProperty(CloudGatewayRegistry.REGUSERPASSWORD, ZKPASSWORD);
		try (OutputStream os = new FileOutputStream(propFile)) {
			prop.store(os, "gateway stand-in");
		}
		if (System.getProperty(CGConfig.PROPFILE_SETTING) == null)
			System.setProperty(CGConfig.PROPFILE_SETTING, propFile.getAbsolutePath());

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream is = new FileInputStream(keyStore(dir))) {
			ks.load(is, STOREPASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STOREPASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		g.m_http = HttpServer.create(local, 0);
		g.m_https = HttpsServer.create(local, 0);
		g.m_https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { g.m_http, g.m_https }) {
			s.createContext("/", ContainerFactory.createContainer(JdkHttpHandlerContainer.class, g.application(extra)));
			s.start();
		}

		// Register as a gateway: /ServiceRegistry/Gateway/<name> holds the https connect string.
		RegistryConfigOperations reg = new RegistryConfigOperations();
		if (!reg.exists("/ServiceRegistry"))
			reg.create("/ServiceRegistry", "");
		if (!reg.exists("/ServiceRegistry/Gateway"))
			reg.create("/ServiceRegistry/Gateway", "RR");
		ServiceNode sn = new ServiceNode();
		sn.setM_connectString(g.getHttpsConnect());
		sn.setM_serverName("cg" + g.m_https.getAddress().getPort());
		sn.setM_currentLoad(0);
		reg.createEphemeral("/ServiceRegistry/Gateway/" + sn.getM_serverName(), sn.toPropertySet());
		return g;
	}

	private ResourceConfig application(Object... extra) {
		ResourceConfig rc = new ResourceConfig();
		rc.register(new Resource(m_zkConnect));
		rc.register(GatewayAuthenticationFilter.class);
		rc.register(CGConfigNodeExists.class);
		rc.register(CGConfigNodeNotExits.class);
		rc.register(CGConfigBadVersion.class);
		rc.register(CGConfigNotEmpty.class);
		rc.register(ExecutionFailedException.class);
		rc.register(CGSystemExeptionMapper.class);
		rc.register(ErrorStatusWriter.class);
		for (Object o : extra) {
			if (o instanceof Class)
				rc.register((Class<?>) o);
			else
				rc.register(o);
		}
		return rc;
	}

	public String getHttpConnect() {
		return "127.0.0.1:" + m_http.getAddress().getPort();
	}

	public String getHttpsConnect() {
		return "127.0.0.1:" + m_https.getAddress().getPort();
	}

	public String getZkConnect() {
		return m_zkConnect;
	}

	public void stop() {
		m_http.stop(0);
		m_https.stop(0);
		if (m_zkFactory != null)
			m_zkFactory.shutdown();
	}

	@Path("/siebel/v1.0/cloudgateway")
	public static class Resource {

		private String m_zkConnect;

		public Resource(String zkConnect) {
			m_zkConnect = zkConnect;
		}

		@GET
		@Path("bootstrapCG")
		@Produces(MediaType.APPLICATION_JSON)
		public Response bootstrap(@HeaderParam("Authorization") String auth) {
			String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
			return Response.status(expected.equals(auth) ? 200 : 401).entity("{}").build();
		}

		@GET
		@Path("deployments/cg-cluster/cgregistoryconnectstring")
		@Produces(MediaType.APPLICATION_JSON)
		public String registryConnectString() throws Exception {
			JSONObject json = new JSONObject();
			json.put("connectString", m_zkConnect);
			json.put("userName", ZKUSER);
			json.put("userPassword", ZKPASSWORD);
			return json.toString();
		}

		@GET
		@Path("config/{path: .+}")
		public String config(@PathParam("path") String path) throws Exception {
			try {
				return new RegistryConfigOperations().read("/" + path);
			} catch (ConfigNodeNotExists e) {
				throw new CGConfigNodeNotExits("config", "read", "/" + path);
			}
		}
	}

	/**
	 * Writes the mappers' ErrorStatus bodies as JSON.
	 */
	@Produces(MediaType.APPLICATION_JSON)
	public static class ErrorStatusWriter implements MessageBodyWriter<ErrorStatus> {

		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return type == ErrorStatus.class;
		}

		@Override
		public void writeTo(ErrorStatus t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, Object> httpHeaders, OutputStream out) throws IOException {
			out.write(EncoderDecoder.encodeData(t).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "gateway-standin");
		GatewayStandIn g = start(dir, args.length > 1 ? args[1] : null);
		System.out.println("gateway http " + g.getHttpConnect() + ", https " + g.getHttpsConnect() + ", registry "
				+ g.getZkConnect() + ", property file " + System.getProperty(CGConfig.PROPFILE_SETTING)
				+ ", key store " + new File(dir, "gateway.jks").getAbsolutePath() + " (" + STOREPASS + ")");
		Thread.currentThread().join();
	}
}
