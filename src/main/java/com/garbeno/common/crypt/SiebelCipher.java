package com.garbeno.common.crypt;

import com.garbeno.common.common.CSSException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decrypts configured secrets: Base64 text of an AES encryption made with the key that
 * getRawKey derives from the seed given here.
 */
public class SiebelCipher extends AESDCrypter {

	private final String seed;

	public SiebelCipher(String seed) {
		this.seed = seed;
	}

	/**
	 * The plain text, or null for a null or blank value. Text that does not decrypt with the
	 * seed's key gives a CSSException.
	 */
	public String decrypt(String text) throws CSSException {
		if (!isValidString(text))
			return null;
		try {
			Cipher cipher = Cipher.getInstance(algoType);
			cipher.init(Cipher.DECRYPT_MODE, getRawKey(seed.getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new CSSException(65535, "Unable to decrypt a configured secret: " + e, e);
		}
	}
}
