/*
 * Creates a new, empty default license information object.
 */
package com.renvabex.webplex.adcls.license;

public class LicenseInformationFactory
{
	public static LicenseInformation create()
	{
		return new LicenseInformationDefault();
	}
}
