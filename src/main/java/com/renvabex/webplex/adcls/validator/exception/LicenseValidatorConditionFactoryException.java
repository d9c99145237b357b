package com.renvabex.webplex.adcls.validator.exception;

/**
 * Subtype of LicenseValidatorException; it has no cause-only constructor, so a message is always
 * given explicitly.
 */
public class LicenseValidatorConditionFactoryException extends LicenseValidatorException {
	// *****************************************************************************
	// * CONSTRUCTORS

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 */
	public LicenseValidatorConditionFactoryException(final String message) {
		super(message);
	}// end of mconstructor

	/**
	 * Constructor.
	 * 
	 * @param message Description as to why the exception was raised.
	 * @param throwable Throwable instance.
	 */
	public LicenseValidatorConditionFactoryException(final String message, final Throwable throwable) {
		super(message, throwable);
	}// end of constructor method
}// end of class
