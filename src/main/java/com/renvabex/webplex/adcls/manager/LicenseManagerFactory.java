package com.renvabex.webplex.adcls.manager;

/**
 * Factory for a Default LicenseManager
 *
 */
public final class LicenseManagerFactory 
{
	public static LicenseManager create()
	{
		// Each call returns a new manager with its own cached provider.
		return new LicenseManagerDefault();	
	}
}
