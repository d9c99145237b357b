package com.renvabex.webplex.adcls.validator.exception;

/**
 * Generic exception for the validator.
 */
public class LicenseValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Internal variable for the detail message on the exception. */
	private String m_details;

	/**
	 * Constructor. Passes to the parent.
	 * 
	 * @param message Message associated with the exception.
	 */
	public LicenseValidatorException(final String message) {
		super(message);
	}

	/**
	 * Constructor. Passes the Throwable to the parent.
	 * 
	 * @param message Message associated with the exception.
	 * @param throwable Throwable to wrap.
	 */
	public LicenseValidatorException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Constructor. Passes the Throwable to the parent.
	 * 
	 * @param throwable Throwable to wrap.
	 */
	public LicenseValidatorException(final Throwable throwable) {
		// Copies the cause's message, so the cause must not be null and the message may be null.
		super(throwable.getMessage(), throwable);
	}

	/**
	 * Constructor. Passes the message to the parent plus takes a details
	 * message.
	 * 
	 * @param message Message associated with the exception.
	 * @param details Details attached to the exception.
	 */
	public LicenseValidatorException(final String message, final String details) {
		// No cause is attached by this constructor.
		super(message);
		// Only this constructor sets details; after any other constructor getDetails returns null.
		this.m_details = details;
	}

	/**
	 * Retrieves the details in the exception.
	 * 
	 * @return Returns the details associated with the exception else null if none
	 *         was provided.
	 */
	public String getDetails() {
		return this.m_details;
	}
}
