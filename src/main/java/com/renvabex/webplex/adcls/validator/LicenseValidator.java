package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorException;

/**
 * Validates the conditions of a license, either all of them or one chosen by id, and builds the
 * LicenseInformation they are read from. Callers get a result for each tested condition plus an
 * overall outcome.
 */
public interface LicenseValidator {
	
	/**
	 * Validates the license information provided by the passed parameter.
	 * 
	 * @return Returns an object that contains results for all tested conditions as well as an
	 *         outcome for the entire validation process. 
	 */
	public LicenseValidatorResult validateAll(final LicenseInformation licInfo) throws LicenseValidatorException;
	
	/**
	 * Finds the specified condition within the license information provided by the
	 * first parameter and validates it and returns the validation result.
	 * 
	 * @return Returns an object that contains results for the specified condition as well as an
	 *         outcome for the validation process. 
	 */
	public LicenseValidatorResult validateOne(final LicenseInformation licInfo, final String ConditionId) throws LicenseValidatorException;

	/**
	 * Create/Retrieves the LicenseInformation Object encapsulating the resolved/processed
	 * license information.
	 * 
	 * @return A LicenseInformation object representing the license information provided by the 
	 * 		   passed parameter.
	 */
	public LicenseInformation getLicenseInformation(final License license, final LicenseType licType) throws LicenseValidatorException;
}
