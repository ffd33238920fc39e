package com.garbeno.om.conmgr;

import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.LogonRequest;
import com.garbeno.om.sisnapi.Request;
import com.garbeno.stubs.om.OMServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/** Shared set-up: stand-in servers, key stores made with keytool, the siebel bundle file. */
final class OmTest {
	static final String PW = "changeit";

	static OMServer server(String... settings) throws Exception {
		Properties p = new Properties();
		p.setProperty("om.user.u", "pw");
		p.setProperty("om.user.u.loginid", "0-1");
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty(settings[i], settings[i + 1]);
		return new OMServer(p).start();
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
		return tx(new LogonRequest("/Ent/ObjMgr", user, pw, 2, false, 0, 203, null, null));
	}

	static String str(ArgList a, String name) {
		return a.getArg(name).getString();
	}

	/** A TLS stand-in with the key dir/server.jks. */
	static OMServer tlsServer(Path dir) throws Exception {
		return server("om.tls.keystore", dir.resolve("server.jks").toString(), "om.tls.keystorepassword", PW);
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

	/** Makes dir/NAME.jks (key pair, alias om) and adds its certificate to dir/trust.jks. */
	static String keyStore(Path dir, String name) throws Exception {
		String ks = dir.resolve(name + ".jks").toString(), cer = dir.resolve(name + ".cer").toString();
		keytool("-genkeypair", "-alias", "om", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name,
				"-validity", "2", "-storetype", "JKS", "-keystore", ks, "-storepass", PW, "-keypass", PW);
		keytool("-exportcert", "-alias", "om", "-file", cer, "-keystore", ks, "-storepass", PW);
		keytool("-importcert", "-noprompt", "-alias", name, "-file", cer, "-storetype", "JKS",
				"-keystore", dir.resolve("trust.jks").toString(), "-storepass", PW);
		return ks;
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new IllegalStateException("keytool " + args[0] + " failed");
	}
}
