/*
 * Checked exception for license manager failures, carrying a message and optionally the underlying
 * cause as its chained throwable.
 */
package com.renvabex.webplex.adcls.manager.exception;

public class LicenseManagerException  extends Exception {
    private static final long serialVersionUID = 1L;

	public LicenseManagerException(String message) {
        super(message);
    }
    
	public LicenseManagerException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
