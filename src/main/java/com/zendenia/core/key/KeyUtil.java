package com.zendenia.core.key;

import com.zendenia.core.exceptions.AgileLicenseException;
import com.zendenia.core.key.bo.Key;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

public class KeyUtil {

	/**
	 * Public key to verify the signature of the payload.
	 */
	private static final String PKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWglXWk0FYPTKbMgua6ADFbNK18OoWBX8GKXbHWkKGKTNilqA8Y4UvOOoGP+pQI5/BHfN+lptmRxPkEkH39zlziiAS0QpJdQ8LPvgcsSlIDflTdhHK7mpScaArgcLS81rDHqte0brwvUazh6jx5MjwKvwJW/pjzcbxdlfUi5FsNwIDAQAB";
	
	/*****************
	 * Methods 
	 *****************/
	
	/**
	 * Validate a key 
	 *     - formatting, length 
	 *     - signature 
	 *     - uuid 
	 *     - from to dates 
	 * 
	 * @param key
	 * @throws AgileLicenseException
	 */
	public static void validateKey(Key key) throws AgileLicenseException {
		verify(key);
		if (!key.getUuid().equals(key.getInfo().getKeyUuid())) {
			throw new AgileLicenseException("Invalid license key: the payload UUID does not match the Key UUID");
		}
		validateInfo(key.getInfo());
	}

	/**
	 * Validate a expired key 
	 *     - formatting, length 
	 *     - signature 
	 *     - uuid 
	 *     - to date 
	 * 
	 * @param key
	 * @throws AgileLicenseException
	 */
	public static void validateExpiredKey(Key key) throws AgileLicenseException {
		verify(key);
		if (!key.getUuid().equals(key.getInfo().getKeyUuid())) {
			throw new AgileLicenseException("Invalid license key: the payload UUID does not match the Key UUID");
		}
		validateExpiredInfo(key.getInfo());
	}
	
	/**
	 * Check if the LicenseInfo is Expired
	 * @param info
	 * @throws AgileLicenseException
	 */
	public static void validateExpiredInfo(LicenseInfo info) throws AgileLicenseException {
		/* now date */
		Date now = new Date();
		/* validate the time to */
		if (now.after(info.getValidTo())) {
			throw new AgileLicenseException("License key is expired.");
		}
	}
	
	/**
	 * Check if the LicenseInfo is Valid
	 * @param info
	 * @throws AgileLicenseException
	 */
	public static void validateInfo(LicenseInfo info) throws AgileLicenseException {
		/* validate the time from & to only */
		validateExpiredInfo(info);
		/* now date */
		Date now = new Date();
		if (now.before(info.getValidFrom())) {
			throw new AgileLicenseException("License key is inactive.");
		}	
	}

	/**
	 * Returns a notice if the LicenseInfo expires within a month, otherwise
	 * an empty string
	 * @param info
	 * @return notice
	 */
	public static String validateInfoAboutToExpire(LicenseInfo info) {
		/* return value */
		String returnValue = "";
		/* now date */
		Date now = new Date();
		/* one month from now */
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, 1);
		Date dateInAMonth = cal.getTime();
		/* validate the time from & to only */
		if (now.after(info.getValidFrom()) && now.before(info.getValidTo()) && dateInAMonth.after(info.getValidTo())) {
			returnValue += (" * Licence key for '" + info.getClientName() + "' will end on " + info.getValidTo());
		}
		return returnValue;
	}
	
	/**
	 * Verify a key against the signature
	 * 
	 * @param key
	 * @throws AgileLicenseException
	 */
	private static void verify(Key key) throws AgileLicenseException {
		if (key.getValue().length() != 300) {
			throw new AgileLicenseException("Invalid license key length. Expected 252 characters.");
		}
		String payload = key.getPayload();
		String sig = key.getSignature();
		try {
			byte[] pbytes = Base64.decodeBase64(PKEY.getBytes());
			KeyFactory factory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec spec = new X509EncodedKeySpec(pbytes);
			PublicKey pKey = factory.generatePublic(spec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(pKey);
			signature.update(payload.getBytes());
			boolean status = signature.verify(Base64.decodeBase64(sig.getBytes()));
			if (!status) {
				throw new AgileLicenseException("Invalid license key");
			}
		} catch (InvalidKeyException e) {
			throw new AgileLicenseException("Invalid license key");
		} catch (SignatureException e) {
			throw new AgileLicenseException("Invalid license key");
		} catch (NoSuchAlgorithmException e) {
			throw new AgileLicenseException("Invalid license key");
		} catch (InvalidKeySpecException e) {
			throw new AgileLicenseException("Invalid license key");
		}
	}
}
