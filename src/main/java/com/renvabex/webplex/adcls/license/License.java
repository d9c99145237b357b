/*
 * Serializable license holding a raw byte payload and named resource blobs. The payload and blobs
 * can be filled from streams or a file and written back to a file or folder. isLoaded reports
 * whether a load has completed.
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseException;

import java.io.InputStream;
import java.io.Serializable;

public interface License extends Serializable {

	public InputStream getStream();
	public int getSize();
	
	public void save(String fileName) throws LicenseException;
	public void saveResources(String stringPath) throws LicenseException;
	public void load(String fileName) throws LicenseException;
	
	public void loadFromStream(InputStream stream, int size) throws LicenseException;
	public void addResourceFromStream(String resourceName, InputStream stream, int size) throws LicenseException;

	public boolean isLoaded();
	
	
}
