package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.io.Serializable;

/**
 * <p>
 * This interface represents a condition inter<code></code>face that needs to be
 * implemented by all license 'conditions' such as limits, restrictions... This
 * interface is kept simple to facilitate development of new conditions as well
 * as declaratively configuring those within xml files. The drawback of this
 * approach is that we are not able to have powerful validation mechanisms
 * within each condition. That(validation) can be performed by the
 * ConditionEvaluator and/or other custom inter<code></code>faces that provide
 * custom functionality related to managing, constructing, caching, validating,
 * serializing, marshaling/unmarshaling, and other mechanisms needed for
 * conditions.
 * </p>
 */
public interface Condition  extends Serializable {
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException;
	
	/**
	 * Returns the unique id for the this condition. The Id of a condition is how it is 
	 * registered and referenced within the license validator.
	 * 
	 * @return Returns the ConditionId.
	 */
	public String getConditionId();

	/**
	 * Sets a property for the condition.
	 * <p>
	 * The data from these properties come directly from the license file.
	 * </p>
	 */
	public void setProperty(final String name, final String value) throws LicenseValidatorConditionException;
	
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
	public String getProperty(final String name) throws LicenseValidatorConditionException;

	/**
	 * Sets a parameter for the condition.
	 * <p>
	 * The data from these parameters typically come from external
	 * components to parametrize the condition evaluation.
	 * </p>
	 */
	public void setParameter(final String name, final String value) throws LicenseValidatorConditionException;
	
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
	public String getParameter(final String name) throws LicenseValidatorConditionException;
	
	/**
	 * Returns the list of properties defined for this condition.
	 * <p>
	 * Properties are set as part of the license creation process.
	 * </p>
	 */
	public java.util.Set<String>  getPropertiesList();

	/**
	 * Returns the list of paramenters defined for this condition.
	 */
	public java.util.Set<String>  getParameterList();

	/**
	 * Clears the list of paramenters defined for this condition.
	 */
	public void  clearParameterList();
}
