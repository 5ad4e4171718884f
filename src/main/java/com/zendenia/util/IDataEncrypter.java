/*
 * Contract for encrypting and decrypting bytes and strings, exposing the javax.crypto Cipher used
 * for each direction, plus Base32 conversion between bytes and text.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;

import javax.crypto.Cipher;

public interface IDataEncrypter {
	String encryptString(String str) throws AgileException;

	byte[] encrypt(byte[] in) throws AgileException;

	String decryptString(String str) throws AgileException;

	byte[] decrypt(byte[] in) throws AgileException;

	Cipher getCipher() throws AgileException;

	Cipher getDecipher() throws AgileException;

	byte[] decodeBase32(String str);

	String encodeBase32(byte[] bytes);
}
