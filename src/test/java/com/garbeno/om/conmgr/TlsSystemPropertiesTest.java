/*
 * Sets the javax.net.ssl system properties instead of a bundle and logs on over TLS. It then tries
 * a second TLS server whose key store comes from another directory, which the client's trust store
 * does not hold.
 */
package com.garbeno.om.conmgr;

import static com.garbeno.om.conmgr.OmTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.stubs.om.OMServer;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SSL settings from the javax.net.ssl system properties, read when there is no siebel bundle. */
class TlsSystemPropertiesTest {
	@Test
	void sslAndTlsWithSystemProperties(@TempDir Path dir) throws Exception {
		String ks = keyStore(dir);
		String stranger = keyStore(java.nio.file.Files.createDirectory(dir.resolve("x")));	// not trusted
		String[] kv = { "javax.net.ssl.keyStore", ks, "javax.net.ssl.trustStore", ks, "javax.net.ssl.keyStoreAlias", "gateway",
				"javax.net.ssl.keyStorePassword", PW, "javax.net.ssl.trustStorePassword", PW };
		// kv holds key and value pairs, so the loop steps by two.
		for (int i = 0; i < kv.length; i += 2)
			System.setProperty(kv[i], kv[i + 1]);
		ConnectionManager.setConnTxTimeout(5000);
		try (OMServer om = tlsServer(dir);
				OMServer other = server("om.tls.keystore", stranger, "om.tls.keystorepassword", PW)) {
			logonOverTls(om);
			ConMgrException e = assertThrows(ConMgrException.class,
					() -> ConnectionManager.open("siebel.TLS://127.0.0.1:" + other.getTlsPort() + "/Ent/ObjMgr"));
			// The handshake failure surfaces as this code. The other server must have created no
			// session, so the rejection came before any logon.
			assertEquals(8716488, e.getErrorCode());
			assertEquals(0, other.getSessionCount());
		}
	}
}
