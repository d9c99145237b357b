/*
 * Loads the application settings once per JVM as a lazily created singleton, layering an optional
 * private properties file over the public one, and lets callers override single values at runtime.
 * Reads check the runtime overrides first, then the private values, then the public defaults, and
 * report a missing key as an empty string. Only ADCLSPropertiesFile is registered as a file key in
 * both maps, so every lookup and override must pass that name.
 */
package com.renvabex.webplex.adcls.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class ADCLSProperties {

	public static String ADCLSPropertiesFile = "adcls.properties";
	public static String ADCLSPropertiesFile_private = "adcls-private.properties";

	protected HashMap<String,Properties> properties = new HashMap<String,Properties>();
	protected HashMap<String, HashMap<String,String>> values = new HashMap<String, HashMap<String,String>>();
	
	protected ADCLSProperties() {
		Properties settings = null;
		try (InputStream stream = ResourceLoader.getResourceAsStream(ADCLSPropertiesFile)) {
			settings = new Properties();
			settings.load(stream);
		}
		catch (IOException e) {
			throw new RuntimeException(ADCLSPropertiesFile + " not found", e);
		}
		
		try (InputStream stream = ResourceLoader.getResourceAsStream(ADCLSPropertiesFile_private)) {
			// The public settings become defaults of the new object, so keys in the private file
			// win and every other key falls through to the public value.
			Properties withPrivate = new Properties(settings);
			withPrivate.load(stream);
			settings = withPrivate;
			properties.put(ADCLSPropertiesFile, settings);
		}
		catch (Exception e) {
			// we do not want this exception to stop the system as this is normal operation.
			properties.put(ADCLSPropertiesFile, settings);
		}
		values.put(ADCLSPropertiesFile, new HashMap<String,String>());
	}

	protected static ADCLSProperties instance = null;
	public static synchronized ADCLSProperties getInstance() {
		if (instance == null) {
			instance = new ADCLSProperties();
		}
		return instance;
	}

	public String getProperty(String file, String propertyName) {
		String value = null;
		// An override set through setProperty wins even when its value is null, and that null is
		// then returned as is rather than turned into an empty string.
		if (values.get(file).containsKey(propertyName)) {
			return values.get(file).get(propertyName);
		}
		else {
			value = properties.get(file).getProperty(propertyName);
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void setProperty(String file, String propertyName, String propertyValue) {
		values.get(file).put(propertyName,propertyValue);
	}
	
}
