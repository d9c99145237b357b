/*
 * Checks both property readers against the classpath adcls.properties. ADCLSProperties returns the
 * file's values, returns "" for an unknown name, and lets setProperty override a value in memory.
 * PropertiesUtil finds the same kind of resource whether or not the name carries ".properties" and
 * a leading slash, and it throws IllegalArgumentException for a missing file.
 */
package com.renvabex.webplex.adcls.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ADCLSPropertiesTest {

	@Test
	void setPropertyOverridesTheFilesValue() {
		ADCLSProperties properties = ADCLSProperties.getInstance();
		String file = ADCLSProperties.ADCLSPropertiesFile;
		assertEquals("X.509", properties.getProperty(file, "CERTIFICATE_TYPE"));
		assertEquals("", properties.getProperty(file, "NOT_A_SETTING"));
		properties.setProperty(file, "CERTIFICATE_TYPE", "PKIX");
		try {
			assertEquals("PKIX", properties.getProperty(file, "CERTIFICATE_TYPE"));
		}
		finally {
			// getInstance hands out one shared object, so the override must be undone here or it
			// would persist into every later test in the same JVM.
			properties.setProperty(file, "CERTIFICATE_TYPE", "X.509");
		}
	}

	@Test
	void propertiesUtilReadsAClasspathPropertiesFile() {
		assertEquals("SHA256withRSA", new PropertiesUtil("adcls.properties").getResourceProperty("SIGNATURE_ALGORITHM"));
		// Returns "" rather than throwing, which shows "/adcls" resolved to an existing resource.
		assertEquals("", new PropertiesUtil("/adcls").getResourceProperty("NOT_A_SETTING"));
		assertThrows(IllegalArgumentException.class, () -> new PropertiesUtil("missing.properties").getResourceProperty("SIGNATURE_ALGORITHM"));
	}
}
