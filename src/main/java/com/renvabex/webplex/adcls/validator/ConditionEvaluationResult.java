/*
 * Carries the pass or fail outcome of one condition's validation, plus an optional message that
 * explains a failure; the no-argument constructor leaves the outcome false and the message null
 * until they are set.
 */
package com.renvabex.webplex.adcls.validator;

import java.io.Serializable;

public class ConditionEvaluationResult implements Serializable{
    private static final long serialVersionUID = 1L;
	
	public ConditionEvaluationResult() {
		super();
	}


	public ConditionEvaluationResult(boolean outcome) {
		super();
		 this.outcome = outcome;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

	public void setOutcome(boolean outcome) {
		this.outcome = outcome;
	}

	public boolean getOutcome() {
		return outcome;
	}

	protected String    message;
	/**
	 * Defaults to false, so a result whose outcome is never set reports failure.
	 */
	protected boolean   outcome;

	// Shared result with a positive outcome
	public static final ConditionEvaluationResult s_GOOD = new ConditionEvaluationResult(true);
}
