package com.renvabex.webplex.adcls.manager;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.manager.exception.LicenseManagerProviderException;

/**
 * Interface for the LicenseProvider (which is essentially a license manager)
 *
 */
public interface LicenseProvider 
{
	/**
	 * Initialize the manager
	 * @throws LicenseManagerProviderException
	 */
	public void Initialize()
		throws LicenseManagerProviderException;
	
	/**
	 * Generate a license using a LicenseInformation Object
	 * @param linfo LicenseInformation
	 * @return A License
	 * @throws LicenseManagerProviderException
	 */
	public License generateLicense( LicenseInformation linfo )
		throws LicenseManagerProviderException;
	
	/**
	 * Decode a License into a LicenseInformation object
	 * @param license License
	 * @return The populates LicenseInformation object
	 * @throws LicenseManagerProviderException
	 */
	public LicenseInformation getLicenseInformation( License license )
		throws LicenseManagerProviderException;
	
	/**
	 * Attempt to verify the license.  Return TRUE if successful, FALSE otherwise
	 * @param license A License
	 * @return TRUE if successful in verifying the license, FALSE otherwise
	 * @throws LicenseManagerProviderException
	 */
	public boolean verifyLicense( License license )
		throws LicenseManagerProviderException;
	
	/**
	 * Return the LicenseProviderDescriptor 
	 * @return A LicenseProviderDescriptor
	 */
	public LicenseProviderDescriptor getLicenseProviderDescriptor();
}
