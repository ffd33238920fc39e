package com.garbeno.om.conmgr;

import com.garbeno.om.sisnapi.APIConsts;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.LogonRequest;
import com.garbeno.om.sisnapi.Request;
import com.garbeno.stubs.gateway.GatewayStandIn;
import com.garbeno.stubs.om.OMServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;

/** Shared set-up: stand-in servers, the key store, the siebel bundle file. */
public final class OmTest {
	static final String PW = GatewayStandIn.STOREPASS;

	/** Stand-in settings: user u with password pw and login id 0-1, then the name, value pairs given. */
	public static Properties settings(String... kv) {
		Properties p = new Properties();
		p.setProperty("om.user.u", "pw");
		p.setProperty("om.user.u.loginid", "0-1");
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	public static OMServer server(String... kv) throws Exception {
		return new OMServer(settings(kv)).start();
	}

	static String url(int port) {
		return "siebel://127.0.0.1:" + port + "/Ent/ObjMgr";
	}

	static Transaction tx(Request r) {
		Transaction t = new Transaction();
		t.setRequest(r);
		return t;
	}

	static Transaction logon(String user, String pw) throws Exception {
		return tx(new LogonRequest("/Ent/ObjMgr", user, pw, APIConsts.SIS_SVC_OBJMGR, false, 0, APIConsts.SisnsiomVersion, null, null));
	}

	static String str(ArgList a, String name) {
		return a.getArg(name).getString();
	}

	/** A TLS stand-in with the key store of dir. */
	static OMServer tlsServer(Path dir) throws Exception {
		return server("om.tls.keystore", keyStore(dir), "om.tls.keystorepassword", PW);
	}

	/** Opens and logs on over the SSL and the TLS transport. */
	static void logonOverTls(OMServer om) throws Exception {
		for (String t : new String[] { "SSL", "TLS" }) {
			SessionHandle h = ConnectionManager.open("siebel." + t + "://127.0.0.1:" + om.getTlsPort() + "/Ent/ObjMgr");
			org.junit.jupiter.api.Assertions.assertEquals("u", str(ConnectionManager.send(h, logon("u", "pw")).getArgList(), "loginName"));
		}
	}

	/** Writes the siebel bundle file and names it in the siebel.bundle system property. */
	static void bundle(Path dir, String... kv) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		File f = dir.resolve("siebel.properties").toFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		System.setProperty("siebel.bundle", f.getPath());
	}

	/** dir/gateway.jks, made by the gateway stand-in: the key of client and server (alias gateway) and their trust store. */
	static String keyStore(Path dir) throws Exception {
		return GatewayStandIn.keyStore(dir.toFile()).getPath();
	}
}
