/*
 * Concrete license information that adds nothing to the base class.
 */
package com.renvabex.webplex.adcls.license;

public class LicenseInformationDefault extends LicenseInformationBase {
	private static final long serialVersionUID = -8016139684143703524L;
	public LicenseInformationDefault()
	{
		super();
	}
}
