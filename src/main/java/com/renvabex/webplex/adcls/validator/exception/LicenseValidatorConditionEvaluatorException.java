package com.renvabex.webplex.adcls.validator.exception;

/**
 * Subtype of LicenseValidatorException, so handlers of the generic type also catch it.
 */
public class LicenseValidatorConditionEvaluatorException extends LicenseValidatorException {
	// *****************************************************************************
	// * CONSTRUCTORS

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 */
	public LicenseValidatorConditionEvaluatorException(final String message) {
		super(message);
	}// end of mconstructor

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 * @param throwable Throwable instance.
	 */
	public LicenseValidatorConditionEvaluatorException(final String message, final Throwable throwable) {
		super(message, throwable);
	}// end of constructor method

	/**
	 * Constructor.
	 * 
	 * @param throwable Throwable instance.
	 */
	public LicenseValidatorConditionEvaluatorException(final Throwable throwable) {
		// Reuses the cause's message, which may be null; a null throwable throws
		// NullPointerException here.
		super(throwable.getMessage(), throwable);
	}// end of constructor method
}// end of class
