/*
 * Reads .properties files from the classpath after normalising the resource name, and wraps one
 * such file so single keys can be fetched, with an empty string for absent ones.
 */
package com.renvabex.webplex.adcls.common;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	
	private Properties fApplicationProperties;
	
	private String propFilePath = "";
	
	public PropertiesUtil(String filePath) {
		
		this.propFilePath = filePath;
		
	}
	
	//Retrieves a String value from the properties file, for the passed in key. If key has multiple values, returns the last one.
	public String getResourceProperty (String key){
		String result = "";
		// the properties are reloaded on every call
		fApplicationProperties = loadProperties(propFilePath);
		result = fApplicationProperties.getProperty(key);
		if (null == result ){
			result = "";
		}
		return result;
	}

	
	private static final String SUFFIX = ".properties";
	
	public static Properties loadProperties (String name,ClassLoader loader) {
		if (name == null) {
			throw new IllegalArgumentException("null input: name");
		}

		// Normalises the name: "/config/app.properties" becomes config/app.properties, and a
		// dotted name such as com.x.settings becomes com/x/settings.properties, because dots are
		// turned into slashes after the suffix is removed.
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (name.endsWith(SUFFIX)) {
			name = name.substring(0, name.length() - SUFFIX.length());
		}

		Properties result = null;

		InputStream in = null;
		try {

			if (loader == null) loader = ClassLoader.getSystemClassLoader();

			name = name.replace('.', '/');

			if (!name.endsWith(SUFFIX)) {
				name = name.concat(SUFFIX);
			}			

			in = loader.getResourceAsStream(name);

			if (in != null) {
				result = new Properties();
				result.load(in); // Can throw IOException
			}
		} catch (Exception e) {
			result = null;
		} finally {
			if (in != null) try { in.close(); } catch (Throwable ignore) {}
		}

		if (result == null) {
		    throw new IllegalArgumentException("could not load [" + name + "] a classloader resource");
		}
		return result;
	}
		
	public static Properties loadProperties(String name)  {
		return loadProperties(name, Thread.currentThread().getContextClassLoader());
	}
	
}
