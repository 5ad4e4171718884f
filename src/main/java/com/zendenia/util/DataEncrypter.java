package com.zendenia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileSecurityException;

/**
 * Encrypts the credentials that the repository and the configuration files keep (AES), written as
 * Base32 text.
 */
public class DataEncrypter implements IDataEncrypter {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/** The system property that gives the key (16, 24 or 32 characters) instead of the built-in one. */
	public static final String KEY_PROP = "awf.key";

	private static final byte[] KEY = System.getProperty(KEY_PROP, "zendenia.awf.key").getBytes(StandardCharsets.US_ASCII);

	private static final DataEncrypter instance = new DataEncrypter();

	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

	private final Base32 base32 = new Base32();

	private DataEncrypter() {
	}

	public static DataEncrypter getInstance() {
		return instance;
	}

	@Override
	public String encryptString(String str) throws AgileException {
		return encodeBase32(encrypt(str.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public byte[] encrypt(byte[] in) throws AgileException {
		return run(getCipher(), in);
	}

	@Override
	public String decryptString(String str) throws AgileException {
		// no text, nothing to decrypt (a configuration without a password)
		if (str == null)
			return null;
		return new String(decrypt(decodeBase32(str)), StandardCharsets.UTF_8);
	}

	@Override
	public byte[] decrypt(byte[] in) throws AgileException {
		return run(getDecipher(), in);
	}

	@Override
	public Cipher getCipher() throws AgileException {
		return cipher(Cipher.ENCRYPT_MODE);
	}

	@Override
	public Cipher getDecipher() throws AgileException {
		return cipher(Cipher.DECRYPT_MODE);
	}

	@Override
	public byte[] decodeBase32(String str) {
		return base32.decode(str);
	}

	@Override
	public String encodeBase32(byte[] bytes) {
		return base32.encodeAsString(bytes);
	}

	private Cipher cipher(int mode) throws AgileException {
		try {
			// a new cipher each time, since a Cipher is not thread-safe
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new AgileSecurityException(e);
		}
	}

	private static byte[] run(Cipher cipher, byte[] in) throws AgileException {
		try {
			return cipher.doFinal(in);
		} catch (GeneralSecurityException e) {
			throw new AgileSecurityException("Cannot encrypt or decrypt the data", e);
		}
	}
}
