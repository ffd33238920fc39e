/*
 * Configures SSL only through bundle keys, with the key store and trust store both pointing at one
 * generated store. It then logs on over TLS and checks that SSLConfig was initialised by then.
 * Finally it confirms that the TLS scheme aimed at the plain port fails.
 */
package com.garbeno.om.conmgr;

import static com.garbeno.om.conmgr.OmTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.stubs.om.OMServer;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SSL settings from the siebel bundle, under the keys the code reads. */
class TlsBundleTest {
	@Test
	void sslAndTlsWithBundleSettings(@TempDir Path dir) throws Exception {
		String ks = keyStore(dir);
		bundle(dir, "siebel.ssl.keystore", ks, "siebel.ssl.truststore", ks, "siebel.ssl.keystorealias", "gateway",
				"siebel.ssl.keystorepassword", PW, "siebel.ssl.trutstorepassword", PW, "siebel.conmgr.txtimeout", "5000");
		try (OMServer om = tlsServer(dir)) {
			logonOverTls(om);
			assertTrue(SSLConfig.GetInstance().isInitlized());
			// the plain port does not speak TLS
			ConMgrException e = assertThrows(ConMgrException.class,
					() -> ConnectionManager.open("siebel.TLS://127.0.0.1:" + om.getPort() + "/Ent/ObjMgr"));
			// The open fails with a ConMgrException carrying this code rather than producing a
			// session.
			assertEquals(8716488, e.getErrorCode());
		}
	}
}
