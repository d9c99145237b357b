/*
 * Generates symmetric keys and encrypts or decrypts byte arrays with the JCA, choosing how to
 * initialise the Cipher by comparing the requested transformation with two names read from the
 * shared ADCLSProperties settings.
 */
package com.renvabex.webplex.adcls.common;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CryptoUtil {
	
	protected ADCLSProperties adclsProperties;
	public static String PropertiesFile = ADCLSProperties.ADCLSPropertiesFile;

	public CryptoUtil() {
		adclsProperties = ADCLSProperties.getInstance();
	}

	public SecretKey generateKey(String algorithm, String provider, int keyLength) throws Exception {
		KeyGenerator keyGen = null;
		// A null or empty provider name lets the JCA pick the first installed provider that
		// supports the algorithm.
		if ((provider != null) && (!provider.equals(""))) {
			keyGen = KeyGenerator.getInstance(algorithm, provider);
		}
		else {
			keyGen = KeyGenerator.getInstance(algorithm);
		}
		keyGen.init(keyLength);
		return keyGen.generateKey();
	}

	public byte[] encryptData(byte[] data, Key key, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance(algorithm);
		// The configured data algorithm is initialised with the parameters the fresh Cipher
		// reports, the configured asymmetric one with the key alone; if both settings name the
		// same algorithm, this first branch wins.
		if (algorithm.equals( adclsProperties.getProperty(PropertiesFile, "DATA_ENCRYPTION_ALGORITHM") ) ) {
			cipher.init(Cipher.ENCRYPT_MODE, key, cipher.getParameters());
		}
		else if (algorithm.equals( adclsProperties.getProperty(PropertiesFile, "ASYMMETRIC_ALGORITHM") ) ) {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}
		// If the algorithm matches neither setting, the Cipher was never initialised and doFinal
		// throws IllegalStateException.
		return cipher.doFinal(data);
	}

	public byte[] decryptData(byte[] data, Key key, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(algorithm);
		if (algorithm.equals( adclsProperties.getProperty(PropertiesFile, "DATA_ENCRYPTION_ALGORITHM") ) ) {
			// Mirrors encryptData, so the same algorithm string must be passed for both
			// directions.
			cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
		}
		else if (algorithm.equals( adclsProperties.getProperty(PropertiesFile, "ASYMMETRIC_ALGORITHM") ) ) {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		return cipher.doFinal(data);
	}
}
