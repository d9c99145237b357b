/*
 * Maps a condition id string to a new instance of the matching condition class; it supports five
 * ids, which are the ConditionId constants of those classes.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionFactoryException;

public class ConditionFactory {

	/** 
	 * Creates the condition registered under the given id.
	 */
	public static Condition createCondition(final String conditionId) throws LicenseValidatorConditionFactoryException {
		Condition retCond = null;
		
		// The comparison is exact and case-sensitive; a null id throws NullPointerException here
		// rather than the factory exception.
		if (conditionId.equals(ConditionValidityPeriod.ConditionId)) {
			retCond = new ConditionValidityPeriod();
		}
		else if (conditionId.equals(ConditionConcurrentConnections.ConditionId)) {
			retCond = new ConditionConcurrentConnections();
		}
		else if (conditionId.equals(ConditionHostId.ConditionId)) {
			retCond = new ConditionHostId();
		}
		else if (conditionId.equals(ConditionGeneratorId.ConditionId)) {
			retCond = new ConditionGeneratorId();
		}
		else if (conditionId.equals(ConditionVersion.ConditionId)) {
			retCond = new ConditionVersion();
		}
		else {
			// Unknown ids fail here, so each new condition type needs its own branch above.
			throw new LicenseValidatorConditionFactoryException("Invalid Condition ID specified.");
		}
		
		return retCond;
	}
}
