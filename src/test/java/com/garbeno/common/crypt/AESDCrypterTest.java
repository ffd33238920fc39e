/*
 * Checks AESDCrypter.decrypt against tokens built here: a random key encrypted under a key seeded
 * with FIXEDSEED, the word AES encrypted under a key seeded with that result, and the text under
 * the random key.
 */
package com.garbeno.common.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

public class AESDCrypterTest {

	/**
	 * SHA1PRNG seeded before its first output is deterministic, so equal seeds give the same
	 * 256-bit key on both sides.
	 */
	static Key rawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES", "SunJCE");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(256, sr);
		return kgen.generateKey();
	}

	static String enc(Key key, String text) throws Exception {
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The inverse of decrypt, for configured passwords and tokens: ek[0:32] + ei + ea + ek[32:],
	 * Base64 encoded.
	 */
	public static String token(String plain) throws Exception {
		byte[] k = new byte[32];
		new SecureRandom().nextBytes(k);
		String ek = enc(rawKey(AESDCrypter.FIXEDSEED.getBytes()), Base64.getEncoder().encodeToString(k));
		String ea = enc(rawKey(ek.getBytes()), "AES");
		String ei = enc(new SecretKeySpec(k, "AES"), plain);
		// Worked sizes: 32 key bytes become 44 Base64 chars, padded to 48 cipher bytes, so 64
		// chars; the three bytes of AES pad to 16, so 24 chars.
		assertEquals(64, ek.length());
		assertEquals(24, ea.length());
		String inner = ek.substring(0, 32) + ei + ea + ek.substring(32);
		return Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void decryptsToken() throws Exception {
		AESDCrypter c = new AESDCrypter();
		// Surrounding blanks are tolerated; null or blank input gives null.
		assertEquals("s3cret-Passw0rd", c.decrypt(" " + token("s3cret-Passw0rd") + "\n"));
		assertNull(c.decrypt(null));
		assertNull(c.decrypt("  "));
		assertThrows(Exception.class, () -> c.decrypt(Base64.getEncoder().encodeToString(new byte[120])));
	}
}
