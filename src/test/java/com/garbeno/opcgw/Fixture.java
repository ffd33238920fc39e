package com.garbeno.opcgw;

import com.garbeno.stubs.gateway.GatewayStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Supplier;

/**
 * Shared set-up: a temp gateway home with the siebctl stand-in, a key store, and the gateway
 * stand-in with its in-process ZooKeeper.
 */
final class Fixture {

	static File dir;
	static String jks;
	static GatewayStandIn gw;

	static synchronized GatewayStandIn start(Object... extra) throws Exception {
		if (gw != null)
			return gw;
		Path home = Files.createTempDirectory("opcgw");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (var w = Files.walk(home)) {
				w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (Exception e) {
			}
		}));
		dir = home.toFile();
		jks = GatewayStandIn.keyStore(dir).getPath();
		// Before anything makes the JVM's default SSL context (DependencyTracker uses it).
		System.setProperty("javax.net.ssl.trustStore", jks);
		System.setProperty("javax.net.ssl.trustStorePassword", GatewayStandIn.STOREPASS);
		System.setProperty("javax.net.ssl.keyStore", jks);
		System.setProperty("javax.net.ssl.keyStorePassword", GatewayStandIn.STOREPASS);
		System.setProperty("catalina.base", dir.getPath());
		new File(dir, "webapps").mkdirs();
		File bin = new File(dir, "gtwysrvr/bin");
		bin.mkdirs();
		Files.copy(Path.of("stubs/siebctl"), bin.toPath().resolve("siebctl"));
		bin.toPath().resolve("siebctl").toFile().setExecutable(true);
		gw = GatewayStandIn.start(dir, null, extra);
		return gw;
	}

	/** Polls until the value is non-null and not false, for at most 10 s; returns the last value. */
	static <T> T await(Supplier<T> s) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		T v = s.get();
		while ((v == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			v = s.get();
		}
		return v;
	}
}
