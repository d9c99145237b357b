/*
 * Builds license types and accepts only the implementation ID "Default".
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseException;
import com.renvabex.webplex.adcls.license.exception.LicenseTypeFactoryException;

public final class LicenseTypeFactory
{
	public static LicenseType create()
	{
		// The no-argument form always uses the Single model.
		return new LicenseType("Default", LicenseType.LicenseModel.Single);
	}
	
	public static LicenseType create(String implId, LicenseType.LicenseModel model) throws LicenseTypeFactoryException
	{
		// The comparison is case-sensitive. A null ID throws NullPointerException, and any other
		// ID throws LICENSE_INVALID.
		if (implId.equals("Default"))
		{
			return new LicenseType("Default", model);	
		}
		
		throw new LicenseTypeFactoryException(LicenseException.ErrorCode.LICENSE_INVALID, "Invalid implementation specified.");
	}


	
}
