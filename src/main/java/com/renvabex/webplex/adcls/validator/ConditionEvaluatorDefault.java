/*
 * Validates each condition in iteration order, stores each result in the combined result under its
 * condition id, and sets the combined outcome to false if any single condition fails.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionEvaluatorException;

public class ConditionEvaluatorDefault implements ConditionEvaluator{

	/**
	 * Evaluates the passed conditions.
	 */
	public ConditionEvaluatorResult evaluate(final Iterable<Condition> conditList) throws LicenseValidatorConditionEvaluatorException {
		ConditionEvaluatorResult result = new ConditionEvaluatorResult();
		boolean conditionsFound = false;
    
		// Starts true, so an empty list gives a passing result; any failing condition later turns
		// it false.
		result.setOutcome(true);
		try {
			for (Condition condit : conditList) {
				conditionsFound = true;
				ConditionEvaluationResult evaluRes = condit.validate();        
				// Conditions that share an id overwrite each other's entry, because results are
				// keyed by id.
				result.getResults().put(condit.getConditionId(), evaluRes);
				if (evaluRes.getOutcome() == false) {
					result.setOutcome(false);
				}
			}
		}
		catch (Throwable e) {
			// Any exception from a condition stops the loop and is wrapped, so the results
			// gathered so far are not returned.
			throw new LicenseValidatorConditionEvaluatorException(e);
		}
		
		if (! conditionsFound) {
			 // Permanent license: no conditions to evaluate.
			new ConditionEvaluationResult().setMessage("This is a permanent license. It should only be used for development purpose.");
		}

		return result;
	}
}
