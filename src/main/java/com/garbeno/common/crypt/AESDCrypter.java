/*
 * Turns a Base64 token into a plain user id through three chained decryptions. decrypt splits the
 * decoded text into a wrapped user key, an encrypted id and an encrypted algorithm name. The
 * algorithm name is decrypted first, then the user key, and that key then decrypts the id.
 * getRawKey builds each key from a seeded SHA1PRNG, using the IBMJCE provider on AIX and SunJCE
 * elsewhere.
 */
package com.garbeno.common.crypt;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class AESDCrypter {

	public static final String FIXEDSEED = "FIXED_SEED_PLACEHOLDER";
	public static final int FIRSTLENGTH = 32;
	public static final int SECONDLENGTH = 24;

	public static final int KEYSIZE_256 = 256;
	public static final String AESALGORITHM = "AES";
	public static final String SECURERANDOM = "SHA1PRNG";
	public static final String CHARSET_UTF8 = "UTF-8";

	public static final String CRYPT_SUNJCE = "SunJCE";
	public static final String CRYPT_IBMJCE = "IBMJCE";

	public static final String OS_NAME = "os.name";
	public static final String OS_AIX = "aix";

	protected String algoType = AESALGORITHM;
	private int algoKeySize = KEYSIZE_256;
	protected int length1 = FIRSTLENGTH;

	public String decrypt(String uid) throws Exception {
		if (!isValidString(uid))
			return null;

		uid = uid.trim();
		try {
			byte[] uidbyte = java.util.Base64.getDecoder().decode(uid);
			String uidbase64 = new String(uidbyte, CHARSET_UTF8);
			// Layout: first and last length1 chars form the encrypted user key, the middle holds the payload
			int length2 = uidbase64.length() - length1;
			// Example: a decoded string of 100 chars gives key parts [0,32) and [68,100) and the
			// payload [32,68). Strings shorter than 64 chars make substring throw.
			String[] aUidParts = { uidbase64.substring(0, length1), uidbase64.substring(length1, length2),
					uidbase64.substring(length2) };
			String strPayload = aUidParts[1];
			String strEnUserKey = aUidParts[0] + aUidParts[2];

			// The payload ends with the encrypted algorithm name
			int length3 = strPayload.length() - SECONDLENGTH;
			// Continuing the example, the 36-char payload splits into a 12-char id and a 24-char
			// algorithm name. The decoded string therefore needs at least 88 chars.
			String[] aPayloadParts = { strPayload.substring(0, length3), strPayload.substring(length3) };
			String strEnUserId = aPayloadParts[0];
			String strEnUserAlgoType = aPayloadParts[1];

			// The user key text is the seed here, with the default algoType. This is why the
			// algorithm name must be decrypted before the user key.
			String userAlgoType = decryptText(strEnUserAlgoType, getRawKey(strEnUserKey.getBytes()));
			String key = decryptText(strEnUserKey, getRawKey(FIXEDSEED.getBytes(), userAlgoType));
			// The decrypted user key is Base64 text of the raw key bytes.
			byte[] keybyte = java.util.Base64.getDecoder().decode(key);
			SecretKeySpec secretKey = new SecretKeySpec(keybyte, userAlgoType);
			return decryptText(strEnUserId, secretKey);
		}

		catch (Exception ex) {
			throw ex;
		}

	}

	private String decryptText(String strToDecrypt, SecretKey secret) throws Exception {

		byte[] enc = DatatypeConverter.parseBase64Binary(strToDecrypt);
		// Only the bare algorithm name is passed, so the provider's default mode and padding
		// apply.
		Cipher cipher = Cipher.getInstance(secret.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, secret);
		byte[] original = cipher.doFinal(enc);
		return new String(original, CHARSET_UTF8);

	}

	protected SecretKey getRawKey(byte[] seed) throws Exception {
		return getRawKey(seed, algoType);
	}

	protected SecretKey getRawKey(byte[] seed, String algorithm) throws Exception {
		String provider = CRYPT_SUNJCE;
		if (isAix())
			provider = CRYPT_IBMJCE;
		KeyGenerator kgen = KeyGenerator.getInstance(algorithm, provider);
		SecureRandom sr = SecureRandom.getInstance(SECURERANDOM);
		sr.setSeed(seed);
		kgen.init(algoKeySize, sr);
		return kgen.generateKey();
	}

	public boolean isAix() {
		return System.getProperty(OS_NAME).toLowerCase().startsWith(OS_AIX);
	}

	public boolean isValidString(String uid) {
		// A whitespace-only token counts as invalid, so decrypt returns null instead of throwing.
		return uid != null && !uid.trim().isEmpty();
	}
}
