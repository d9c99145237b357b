package com.renvabex.webplex.adcls.validator.exception;

/**
 * Subtype of LicenseValidatorException; catch blocks for the generic type receive it too.
 */
public class LicenseValidatorConditionException extends LicenseValidatorException {
	// *****************************************************************************
	// * CONSTRUCTORS

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 */
	public LicenseValidatorConditionException(final String message) {
		super(message);
	}// end of mconstructor

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 * @param throwable Throwable instance.
	 */
	public LicenseValidatorConditionException(final String message, final Throwable throwable) {
		super(message, throwable);
	}// end of constructor method

	/**
	 * Constructor.
	 * 
	 * @param throwable Throwable instance.
	 */
	public LicenseValidatorConditionException(final Throwable throwable) {
		// The message is copied from the cause and may be null; passing null fails with
		// NullPointerException.
		super(throwable.getMessage(), throwable);
	}// end of constructor method
}// end of class
