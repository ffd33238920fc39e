/*
 * Encrypts the store passwords with a SiebelCipher subclass built on the same seed and hands them
 * to the SSLConfig setters. decryptPasswords must then succeed before the TLS logon can work. The
 * anonymous subclass reuses the inherited algoType and getRawKey, so its Base64 output is in the
 * form decrypt reads back.
 */
package com.garbeno.om.conmgr;

import static com.garbeno.om.conmgr.OmTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.crypt.SiebelCipher;
import com.garbeno.stubs.om.OMServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Encrypted store passwords given to the setters and decrypted with SiebelCipher before first use. */
class TlsCipherTest {
	@Test
	void setterPasswordsDecryptedWithTheSeed(@TempDir Path dir) throws Exception {
		var enc = new SiebelCipher("seed-1") {
			String encrypt(String s) throws Exception {
				Cipher c = Cipher.getInstance(algoType);
				c.init(Cipher.ENCRYPT_MODE, getRawKey("seed-1".getBytes(StandardCharsets.UTF_8)));
				return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
			}
		};
		// Blank input decrypts to null rather than throwing.
		assertNull(new SiebelCipher("seed-1").decrypt(" "));

		SSLConfig.setKeyStoreName(keyStore(dir));
		SSLConfig.setTrustStorename(keyStore(dir));
		SSLConfig.setKeyStoreAlias("gateway");
		SSLConfig.setKeyStorePassword(enc.encrypt(PW));
		SSLConfig.setTrustStorePassword(enc.encrypt(PW));
		// a wrong seed fails and leaves the passwords for another try
		assertEquals(65535, assertThrows(CSSException.class, () -> SSLConfig.decryptPasswords("seed-2")).getErrorCode());
		SSLConfig.decryptPasswords("seed-1");
		ConnectionManager.setConnTxTimeout(5000);
		try (OMServer om = tlsServer(dir)) {
			// The logon only succeeds if the decrypted passwords open the key store.
			logonOverTls(om);
		}
	}
}
