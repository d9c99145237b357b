/*
 * Contract for turning a group of conditions into one combined result; ConditionEvaluatorDefault
 * validates each condition in turn and records every outcome.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionEvaluatorException;

public interface ConditionEvaluator {

	/**
	 * Evaluates the passed conditions.
	 */
	public ConditionEvaluatorResult evaluate(final Iterable<Condition> conditList) throws LicenseValidatorConditionEvaluatorException;
}
