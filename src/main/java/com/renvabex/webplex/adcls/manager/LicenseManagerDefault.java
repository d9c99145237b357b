package com.renvabex.webplex.adcls.manager;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.manager.exception.LicenseManagerException;

/**
 * The default implementation of LicenseManager
 *
 */
public class LicenseManagerDefault implements LicenseManager 
{
	/**
	 * create (if necessary) then ask the current LicenseProvider
	 * to generate a license
	 * @param linfo LicenseInformation required for the license
	 * @return License
	 * @throws LicenseManagerException
	 */
	public License generateLicense( LicenseInformation linfo )
			throws LicenseManagerException 
	{				
		// A null linfo fails here with a NullPointerException, not a LicenseManagerException.
		return getProvider( linfo.getLicenseType() ).generateLicense( linfo );		
	}

	/**
	 * Verify the license using the given LicenseType
	 * @param license License to be validated
	 * @param lt LicenseType
	 * @return TRUE if valid, FALSE otherwise
	 * @throws LicenseManagerException
	 */
	public boolean verifyLicense( License license, LicenseType lt )
		throws LicenseManagerException
	{		
		// A bad signature or digest arrives as an exception rather than false; see the provider's
		// verifyLicense.
		return getProvider( lt ).verifyLicense( license );
	}

	/**
	 * Cached provider reused across calls; read and written only under the lock on this manager.
	 */
	LicenseProvider currentProvider;
	
	/**
	 * Creates (if necessary) a LicenseProvider and initializes it
	 * @param lt A LicenseType
	 * @return A LicenseProvider
	 * @throws LicenseManagerException
	 */
	protected LicenseProvider getProvider( LicenseType lt ) 
		throws LicenseManagerException 
	{		
		// Locks the manager so two callers cannot both create and initialize a provider.
		synchronized( this )
		{
			// get the correct LicenseProvider based on the LicenseType that was specified
			// update the current provider with the correct license provider
			// so that these don't have to keep being instantiated and 
			// initialized every time one of the branches is taken
			if( lt != null && 
				!lt.getImplementationId().equals("") && 
				!lt.getImplementationId().equals("Default") )
			{	
				// Only a null type, an empty implementation id or "Default" get past this check;
				// any other id is rejected before the cache is touched.
				throw new LicenseManagerException("Invalid LicenseProvider specified.");
			}
			
			// Also replaced when the cached provider's class is not exactly
			// LicenseProviderDefault, a subclass included.
			if( currentProvider == null || 
				currentProvider.getClass() != LicenseProviderDefault.class )
			{
				currentProvider = new LicenseProviderDefault();
				
				try
				{
					currentProvider.Initialize();
				} 

				catch (Throwable e) 
				{
					throw new LicenseManagerException("Error occurred while initializing the LicenseProvider's instance.",e);
				}
			}
			
			return currentProvider;
		}
	}
	
	/**
	 * Get the LicenseProvider and read the given license File
	 * @param license a License
	 * @param lt LicenseType
	 * @return The populated LicenseInformation object
	 * @throws LicenseManagerException
	 */
	public LicenseInformation decodeLicense( License license, LicenseType lt )
			throws LicenseManagerException
	{
		LicenseProvider provider = getProvider( lt );
		LicenseInformation linfo = null;
		
		try
		{
			linfo = provider.getLicenseInformation( license );
		}
		
		catch( Throwable t )
		{
			// Provider exceptions are wrapped as well, keeping the original message.
			throw new LicenseManagerException( t.getMessage(), t );
		}
		
		return linfo;
	}
}
