/*
 * Marks failures in handling license information by passing an ErrorCode, a message and a cause
 * straight to LicenseException; the cause-only constructor leaves getErrorCode returning null.
 */
package com.renvabex.webplex.adcls.license.exception;

/**
 * Top-level exception for License Information exceptions
 *
 */
public class LicenseInformationException extends LicenseException 
{
	private static final long serialVersionUID = 1L;

	
	public LicenseInformationException( ErrorCode error, String message )
	{
		super(error, message);
	}
	
	public LicenseInformationException( ErrorCode error, String message, Throwable cause )
	{
		super( error, message, cause );
	}
	
	public LicenseInformationException( Exception cause )
	{
		super( cause );
	}
}
