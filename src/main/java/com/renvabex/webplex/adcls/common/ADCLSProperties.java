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
		Properties ADCLS_DEFAULTS = null;
		try (InputStream stream = ResourceLoader.getResourceAsStream(ADCLSPropertiesFile)) {
			ADCLS_DEFAULTS = new Properties();
			ADCLS_DEFAULTS.load(stream);
		}
		catch (IOException e) {
			throw new RuntimeException(ADCLSPropertiesFile + " not found", e);
		}
		
		try (InputStream stream = ResourceLoader.getResourceAsStream(ADCLSPropertiesFile_private)) {
			Properties ADCLS_DEFAULTS1 = new Properties(ADCLS_DEFAULTS);
			ADCLS_DEFAULTS1.load(stream);
			ADCLS_DEFAULTS = ADCLS_DEFAULTS1;
			properties.put(ADCLSPropertiesFile, ADCLS_DEFAULTS);
		}
		catch (Exception e) {
			// we do not want this exception to stop the system as this is normal operation.
			properties.put(ADCLSPropertiesFile, ADCLS_DEFAULTS);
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
		if (values.get(file).containsKey(propertyName)) {
			return (String)values.get(file).get(propertyName);
		}
		else {
			value = (String)properties.get(file).getProperty(propertyName);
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
