/*
 * Carries a pass/fail outcome plus a map of per-condition evaluation results keyed by string, and
 * can turn them into a LicenseException for reporting. The validator fills both fields through the
 * setters after evaluation, and toException then joins the non-null condition messages into one
 * text.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.license.exception.LicenseException;

import java.util.HashMap;
import java.util.Map;

public class LicenseValidatorResult {
	// *****************************************************************************
	// * VARIABLES

	/** Validation result; true or false. */
	protected boolean outcome;
	/**
	 * Detailed results for each condition.
	 */
	protected Map<String, ConditionEvaluationResult> results;

	// *****************************************************************************
	// * CONSTRUCTORS

	/**
	 * Constructor.
	 * 
	 */
	public LicenseValidatorResult() {
		// Starts with an empty map, so toException on a fresh instance yields an empty message
		// instead of failing.
		this.results = new HashMap<>();
	}

	public void setOutcome(boolean outcome) {
		this.outcome = outcome;
	}

	public boolean getOutcome() {
		return this.outcome;
	}

	public Map<String, ConditionEvaluationResult> getResults() {
		return this.results;
	}

	public void setResults(Map<String, ConditionEvaluationResult> results) {
		// toException iterates whatever map is stored here, so it must not be null when that
		// method runs.
		this.results = results;
	}

	// *****************************************************************************
	// * METHODS

	public LicenseException toException() {
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, ConditionEvaluationResult> result : this.getResults().entrySet()) {
			if (result.getValue().getMessage() != null) {
				// Each message gets eight leading spaces and a trailing newline, so messages "a"
				// and "b" yield two indented lines, in the map's iteration order.
				sb.append("        " + result.getValue().getMessage() + "\n");
			}// end of if
		}// end of for each

		return new LicenseException(LicenseException.ErrorCode.LICENSE_INVALID, sb.toString());
	}// end of toException method
}// end of class
