/*
 * Reads the WebClient version reflectively from the given class loader, joining the static MAJOR
 * and MINOR ints with REVISION as text.
 */
package com.renvabex.webplex.adcls.common;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

public class VersionUtil {

	public static String getWebClientVersion(ClassLoader loader) throws LicenseValidatorConditionException {
		try {
			Class<?> clazz = loader.loadClass("com.renvabex.webplex.WebClientVersion");
			String major = Integer.toString(clazz.getField("MAJOR").getInt(null));
			String minor = Integer.toString(clazz.getField("MINOR").getInt(null));
			String revision = clazz.getField("REVISION").get(null).toString();
			// No dot precedes the revision, so 3, 2 and ".1" give 3.2.1; any reflection failure
			// becomes a LicenseValidatorConditionException.
			String result = major + "." + minor + revision;
			return result;
		}
		catch (Exception e) {
			throw new LicenseValidatorConditionException("Unable to verify WebClient version.", e);
		}
	}
}
