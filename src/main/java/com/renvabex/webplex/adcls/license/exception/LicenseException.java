package com.renvabex.webplex.adcls.license.exception;

/**
 * The base exception for all license exceptions
 *
 */
public class LicenseException extends Exception 
{
	private static final long serialVersionUID = 1L;
	private ErrorCode m_error;
	
	/**
	 * Possible LicenseException Codes 
	 */
	public static enum ErrorCode
	{
		LICENSE_MISSING,
		LICENSE_INVALID,
		SYSTEM_ERROR
	}
	
	/**
	 * Constructor that takes a ErrorCode and a message
	 * @param error The error
	 * @param message String message
	 */
	public LicenseException( ErrorCode error, String message ) 
	{
		super( message );
		this.m_error = error;
	}
	
	/**
	 * Constructor that takes error, message, and a Throwable cause
	 * @param error The error
	 * @param message String message
	 * @param cause A Throwable
	 */
	public LicenseException( ErrorCode error, String message, Throwable cause )
	{
		super( message, cause );
		this.m_error = error;
	}
	
	/**
	 * Leaves the error code unset, so getErrorCode returns null for exceptions built this way; the
	 * message becomes the cause's toString().
	 */
	public LicenseException( Exception cause )
	{
		super( cause );
	}
	
	/**
	 * Returns the error
	 * @return LicenseException ErrorCode
	 */
	public ErrorCode getErrorCode() 
	{
		// Null when the exception was built from a cause alone.
		return m_error;
	}
}
