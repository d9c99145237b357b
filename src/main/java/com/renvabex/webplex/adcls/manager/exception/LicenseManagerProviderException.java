/*
 * Subtype of LicenseManagerException that adds no state, so callers can catch provider failures on
 * their own or together with other manager errors.
 */
package com.renvabex.webplex.adcls.manager.exception;

public class LicenseManagerProviderException extends LicenseManagerException {
    private static final long serialVersionUID = 1L;

	public LicenseManagerProviderException(String message) {
        super(message);
    }
    
	public LicenseManagerProviderException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
