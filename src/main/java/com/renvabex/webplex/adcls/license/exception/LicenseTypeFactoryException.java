package com.renvabex.webplex.adcls.license.exception;

/**
 * The top-level exception handler for the LicenseType Factory class
 *
 */
public class LicenseTypeFactoryException extends LicenseException 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors take an error code; there is no cause-only form here.
	 */
	public LicenseTypeFactoryException( ErrorCode error, String message )
	{
		super( error, message );
	}
	
	public LicenseTypeFactoryException( ErrorCode error, String message, Throwable cause )
	{
		super( error, message, cause );
	}
}
