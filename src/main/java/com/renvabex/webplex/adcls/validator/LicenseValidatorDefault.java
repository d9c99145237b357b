/*
 * Decodes a license through a license manager and evaluates its conditions through a condition
 * evaluator, turning both steps into validator results. Callers first get LicenseInformation from
 * getLicenseInformation, then pass it to validateAll for the whole condition set or to validateOne
 * for a single named condition. Both validate methods start from a failed result and copy the
 * evaluator's outcome and per-condition results into it. Any Throwable raised along the way,
 * including errors, is rethrown wrapped in a LicenseValidatorException.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.manager.LicenseManager;
import com.renvabex.webplex.adcls.manager.LicenseManagerFactory;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorException;

import java.util.ArrayList;

public class LicenseValidatorDefault implements LicenseValidator {
	// *****************************************************************************
	// * VARIABLES

	/** Local reference to a condition Evaluator. */
	private ConditionEvaluator evaluator = new ConditionEvaluatorDefault();
	/** Local reference to a license manager. */
	private LicenseManager licenseManager = LicenseManagerFactory.create();

	public LicenseInformation getLicenseInformation(License license, LicenseType licenseType)
			throws LicenseValidatorException {
		LicenseInformation information = null;

		try {
			information = this.licenseManager.decodeLicense(license, licenseType);
		} catch (Throwable t) {
			// The manager's failure message becomes the wrapper's message, so callers see the same
			// text with the original kept as the cause.
			throw new LicenseValidatorException(t.getMessage(), t);
		}

		return information;
	}

	/**
	 * Validates all Conditions in the provided License Instance.
	 * 
	 */
	public LicenseValidatorResult validateAll(LicenseInformation licenseInformation) throws LicenseValidatorException {
		LicenseValidatorResult licenseResult = new LicenseValidatorResult();
		licenseResult.setOutcome(false);

		LicenseInformation inputLicenseInformation = licenseInformation;

		try {
			// A null licenseInformation fails here with a NullPointerException, which the catch
			// below wraps like any other failure.
			ConditionEvaluatorResult evalResult = this.evaluator.evaluate(inputLicenseInformation.getConditionsSet());

			licenseResult.setOutcome(evalResult.getOutcome());
			licenseResult.setResults(evalResult.getResults());
		} catch (Throwable t) {
			// This constructor reuses the cause's message as its own.
			throw new LicenseValidatorException(t);
		}

		return licenseResult;
	}

	/**
	 * Validates one Condition in the provided License Instance.
	 * 
	 */
	public LicenseValidatorResult validateOne(LicenseInformation licenseInformation, String conditionName)
			throws LicenseValidatorException {
		LicenseValidatorResult licenseResult = new LicenseValidatorResult();
		licenseResult.setOutcome(false);

		LicenseInformation inputLicenseInformation = licenseInformation;

		try {
			ArrayList conditions = new ArrayList<>();
			// Wraps the one named condition in a list so the same evaluator call used by
			// validateAll can process it.
			conditions.add(inputLicenseInformation.getCondition(conditionName));

			ConditionEvaluatorResult evalResult = this.evaluator.evaluate(conditions);

			licenseResult.setOutcome(evalResult.getOutcome());
			licenseResult.setResults(evalResult.getResults());
		} catch (Throwable t) {
			// Unlike validateAll, this uses a fixed message rather than the cause's message.
			throw new LicenseValidatorException("Error occurred while validating the license condition.", t);
		}

		return licenseResult;
	}
}
