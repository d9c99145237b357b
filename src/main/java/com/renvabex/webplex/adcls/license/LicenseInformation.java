/*
 * Serializable description of a license: issuer, licensee, type, a set of conditions found by ID
 * or by class, and features mapping each feature name to allowed values.
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseInformationException;
import com.renvabex.webplex.adcls.validator.Condition;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface LicenseInformation extends Serializable
{
	public static final String CONTROL_FEATURE = "control-feature";
	public static final String FEATURE_ANY = "*";
	public String getIssuer();
	public String getLicensee();

	public void setIssuer(String issuer);
	public void setLicensee(String licensee);
	
	public void setLicenseType(LicenseType licenseType);
	public LicenseType getLicenseType();

	public Set<Condition> getConditionsSet();
	public Condition getCondition(String conditionId) throws LicenseInformationException;
	public <T extends Condition> T getCondition(Class<T> clazz) throws LicenseInformationException;

	public boolean hasFeature(String feature, String value);
	public void addFeature(String feature, String value);
	public Map<String, Set<String>> getFeatures();
}
