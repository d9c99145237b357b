package com.renvabex.webplex.adcls.validator;

/**
 * What ConditionEvaluator.evaluate returns: the overall outcome plus one ConditionEvaluationResult
 * per condition id, the same pair that LicenseValidatorResult holds.
 */
public class ConditionEvaluatorResult extends LicenseValidatorResult {
}
