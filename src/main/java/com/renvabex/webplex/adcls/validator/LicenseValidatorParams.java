package com.renvabex.webplex.adcls.validator;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string parameters in a HashMap; setting a name twice keeps only the last value, and null
 * names and values are accepted.
 */
public class LicenseValidatorParams {
	// *****************************************************************************
	// * VARIABLES

	/** Map used to hold the parameters. */
	protected Map<String, String> values = new HashMap<>();

	// *****************************************************************************
	// * CONSTRUCTORS

	/**
	 * Constructor.
	 * 
	 */
	public LicenseValidatorParams() {
	}// end of constructor method

	// *****************************************************************************
	// * METHODS

	public void setParameter(String name, String value) {
		this.values.put(name, value);
	}// end of setParameter method

	public String getParameter(String name) {
		return this.values.get(name);
	}// end of getParameter method
}// end of class
