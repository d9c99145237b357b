package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties and parameters live in maps whose key sets are fixed when the object is built.
 * Setters and getters reject any name not declared there, and a null value means the name is
 * declared but not yet set.
 */
public abstract class ConditionBase  implements Condition {
	private static final long serialVersionUID = 4702399221733385570L;
	
	/**
	 * Constructor
	 */
	public ConditionBase(String id, final String[] propertyList, final String[] parameterList) {
		super();

		conditionId = id;
		// Each declared name is stored with a null value, so the key exists before any value is
		// given. A null list simply declares nothing.
		if (propertyList != null) {
			for (int i = 0, n = propertyList.length ; i < n ; i++) {
				properties.put(propertyList[i], null);
			}
		}
		if (parameterList != null) {
			for (int i = 0, n = parameterList.length ; i < n ; i++) {
				parameters.put(parameterList[i], null);
			}
		}

		// Every condition accepts these two parameters even if the subclass did not list them. A
		// name listed again just stays mapped to null.
		parameters.put(ParameterSecondaryValidaton, null);
		parameters.put(ParameterLicenseModel, null);
	}
	
	/**
	 * Returns the unique id for the this condition. The Id of a condition is how it is 
	 * registered and referenced within the license validator.
	 * 
	 * @return Returns the ConditionId.
	 */
	public String getConditionId() {
		return conditionId;
    }
	
	/**
	 * Sets a property for the condition.
	 * <p>
	 * The data from these properties come directly from the license file.
	 * </p>
	 */
	public void setProperty(final String name, final String value) throws LicenseValidatorConditionException {
		// Only names declared in the constructor are accepted, so putting a value never adds a new
		// key.
		if (! properties.containsKey(name)) {
			throw new LicenseValidatorConditionException("Invalid property name specified for this condition.");
		}
		properties.put(name,value);
    }
	
	/**
	 * Returns the value of a specified property belonging to the condition.
	 * <p>
	 * The data returned from these properties come directly from the license file.
	 * </p>
	 * 
	 * @return Returns an object that contains properties needed for various 
	 *         conditions. The data from these properties come directly from the
	 *         license file.
	 */
	public String getProperty(final String name) throws LicenseValidatorConditionException {
		if (! properties.containsKey(name)) {
			throw new LicenseValidatorConditionException("Invalid property name specified for this condition.");
		}
		return properties.get(name);
    }

	/**
	 * Sets a parameter for the condition.
	 * <p>
	 * The data from these parameters typically come from external
	 * components to parametrize the condition evaluation.
	 * </p>
	 */
	public void setParameter(final String name, final String value) throws LicenseValidatorConditionException {
		if (! parameters.containsKey(name)) {
			throw new LicenseValidatorConditionException("Invalid parameter name specified for this condition.");
		}
		parameters.put(name,value);
    }
	
	/**
	 * Returns the value of a specified parameter belonging to the condition.
	 * <p>
	 * The data returned from these parameters typically come from external
	 * components to parametrize the condition evaluation.
	 * </p>
	 * 
	 * @return Returns an object that contains parameters needed for various 
	 *         conditions. The data returned from these parameters typically come from external
	 *         components to parameterize the condition evaluation.
	 */
	public String getParameter(final String name) throws LicenseValidatorConditionException {
		if (! parameters.containsKey(name)) {
			throw new LicenseValidatorConditionException("Invalid parameter name specified for this condition.");
		}
		return parameters.get(name);
    }
	
	/**
	 * Returns the list of paramenters defined for this condition.
	 */
	public java.util.Set<String>  getParameterList() {
		// This is the map's live key set, so removing a name from it removes the parameter itself.
		return parameters.keySet();
	}
	
	/**
	 * Returns the list of properties defined for this condition.
	 * <p>
	 * Properties are set as part of the license creation process.
	 * </p>
	 */
	public java.util.Set<String>  getPropertiesList() {
		return properties.keySet();
	}
	
	/**
	 * Clears the list of paramenters defined for this condition.
	 */
	public void  clearParameterList() {
		// This removes the keys as well as the values. Afterwards every setParameter and
		// getParameter call throws, because no parameter name is declared any more.
		parameters.clear();
	}

	/**
     * Checks if the conditions have the same id. Simple object equality has been 
     * replaced with this one in order to be able to use/create the "same" condition
     * by specifying the id.
     * @param testObj the object.
     * @return true if equal or false otherwise.
     */
 	public boolean equals(Object testObj){
        // Equality depends on the id alone, so two conditions with the same id are equal whatever
        // their property values.
        if (getConditionId().equals(((Condition)testObj).getConditionId())){
			return true;
    	}
    	else{
    		return false;
    	}
    }

    /**
     * Returns the hashCode of this object. It implements a specialized version
     * of this method that depends only on the condition id. So all Conditions with the same
     * id have the same hash code.
     * @return the hashCode.
     */
    public int hashCode(){
    	// Kept in line with equals, which also compares only the id.
    	return getConditionId().hashCode();
    }
    
	protected String  			conditionId;
	protected Map<String, String>	properties = new HashMap<String, String>();
	protected Map<String, String>	parameters = new HashMap<String, String>();

    /**
     * Both names are added to every condition by the base constructor.
     */
    public static final	String ParameterLicenseModel = "LicenseModel";				// NOTE: this is a parameter of a condition but must be added from the outside.
    public static final	String ParameterSecondaryValidaton = "SecondaryValidation";	// NOTE: this is a parameter of a condition but must be added from the outside.

}
