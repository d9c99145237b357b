/*
 * Default storage for license information: plain fields, a hash set of conditions and a map from
 * feature name to value set. Finding a condition by ID is a linear scan. Finding one by class
 * reads that class's public static ConditionId field and then searches by that ID. The getters
 * return the live set and map, so changes made through them change this object.
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseInformationException;
import com.renvabex.webplex.adcls.validator.Condition;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class LicenseInformationBase implements LicenseInformation {
	private static final long serialVersionUID = 3080817578893941616L;
	protected String issuer;
	protected String licensee;
	protected LicenseType licenseType;
	protected Set<Condition> conditions;
	protected HashMap<String, Set<String>> features;
	
	
	public LicenseInformationBase()
	{
		// Empty strings rather than null; licenseType stays null until it is set.
		issuer = "";
		licensee = "";
		
		conditions = new HashSet<Condition>();
		features = new HashMap<String, Set<String>>();
	}

	public String getIssuer() {
		return this.issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getLicensee() {
		return this.licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public void setLicenseType(LicenseType licenseType)
	{
		this.licenseType = licenseType;
	}
	
	public LicenseType getLicenseType()
	{
		return this.licenseType;
	}
	public Set<Condition> getConditionsSet() {
		return this.conditions;
	}

	public Condition getCondition(String conditionId)
			throws LicenseInformationException {
		// Returns null when no condition has the ID; the first match wins.
		Condition result = null;
		Iterator<Condition> iterator = conditions.iterator();
		while (iterator.hasNext())
		{
			Condition c = iterator.next();
			if (c.getConditionId().equals(conditionId))
			{
				result = c;
				break;
			}
		}
		return result;
	}
	
	public <T extends Condition> T getCondition(Class<T> clazz)
		throws LicenseInformationException
	{
		try
		{
			// getField sees only public fields. A missing field, a non-static field or a
			// non-string value is wrapped in LicenseInformationException, while one thrown by the
			// lookup passes through unwrapped.
			Field conditionIdField = clazz.getField("ConditionId");
			return (T)getCondition((String)conditionIdField.get(null));
		} catch (LicenseInformationException lie) {
			throw lie;
		} catch (Exception e) {
			throw new LicenseInformationException(e);
		}		
	}
	
	public boolean hasFeature(String feature, String value) {
		// Example: with features {"x": {"*"}}, hasFeature("x", "y") is true, and any feature name
		// not in the map gives false.
		return features.containsKey(feature) && (features.get(feature).contains(value) || features.get(feature).contains(LicenseInformationBase.FEATURE_ANY));
	}
	
	public void addFeature(String feature, String value) {
		// The value set is created on the first value; adding a duplicate value changes nothing.
		if (!features.containsKey(feature))
		{
			features.put(feature, new HashSet<String>());
		}
		features.get(feature).add(value);
	}

	public Map<String, Set<String>> getFeatures()
	{
		return features;
	}
}
