package com.renvabex.webplex.adcls.manager;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.manager.exception.LicenseManagerException;

/**
 * Interface for a License Manager utility
 *
 */
public interface LicenseManager 
{
	/**
	 * Takes in a <code>LicenseInformation</code> object and uses the given <code>LicenseType</code> to generate a License File
	 * @param linfo A LicenseInformation Object
	 * @return The generate license file 
	 * @throws LicenseManagerException
	 */
	public License generateLicense( LicenseInformation linfo )
		throws LicenseManagerException;
	
	/**
	 * Takes a license file in as a stream and attempts to verify it.  Returns true on success, false on failure
	 * @param license License file
	 * @param lt LicenseType 
	 * @return TRUE if successful in verifying license, FALSE otherwise
	 * @throws LicenseManagerException
	 */
	public boolean verifyLicense( License license, LicenseType lt )
		throws LicenseManagerException;
	
	/**
	 * Returns the <code>LicenseInformation</code> object encapsulated by the <code>License</code> object
	 * @param license license file
	 * @param lt LicenseType
	 * @return LicenseInformation object
	 * @throws LicenseManagerException
	 */
	public LicenseInformation decodeLicense( License license, LicenseType lt )
		throws LicenseManagerException;
}
