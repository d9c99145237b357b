/*
 * Holds the descriptor each provider is constructed with and returns it from
 * getLicenseProviderDescriptor; subclasses supply the remaining LicenseProvider methods.
 */
package com.renvabex.webplex.adcls.manager;

/**
 * Abstract base class for LicenseProviders
 *
 */
public abstract class LicenseProviderBase implements LicenseProvider 
{
	protected LicenseProviderDescriptor descriptor = null;
	
	public LicenseProviderBase( LicenseProviderDescriptor descriptor )
	{
		this.descriptor = descriptor;
	}
	
	public LicenseProviderDescriptor getLicenseProviderDescriptor() 
	{
		return descriptor;
	}
}
