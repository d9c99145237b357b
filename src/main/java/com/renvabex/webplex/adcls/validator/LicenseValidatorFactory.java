package com.renvabex.webplex.adcls.validator;

/**
 * Each call returns a new instance, so callers never share a validator.
 */
public final class LicenseValidatorFactory {
	/**
	 * Returns an instance of the default license validator
	 * 
	 * @return - Returns an instantiated license validator
	 */
	public static LicenseValidator create() {
		return new LicenseValidatorDefault();
	}
}
