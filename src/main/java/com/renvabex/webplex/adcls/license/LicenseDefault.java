/*
 * File-backed license: save writes the payload to one file, load reads a whole file into the
 * payload, and saveResources writes each named resource into a folder. Resource names are resolved
 * against that folder and rejected if the result lies outside it.
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class LicenseDefault extends LicenseBase {
	private static final long serialVersionUID = 8411809992187010116L;
	private boolean isLoaded;

	public void save(String fileName) throws LicenseException {
		OutputStream stream = null;
		try
		{
			stream = new FileOutputStream(fileName); 		
			try
			{
				stream.write(buffer);
			}
			finally
			{
				stream.close();
			}
		} catch (Throwable e) {
			throw new LicenseException(LicenseException.ErrorCode.SYSTEM_ERROR, "Error occurred while saving the license.", e);
		} 
	}

	public void load(String fileName) throws LicenseException {
		
		// Cleared first so a failed load leaves isLoaded false even after an earlier success.
		isLoaded = false;
		
		File f = new File(fileName);
		InputStream stream = null;
		// Sized from the file length; a missing file gives length 0, and opening it then raises
		// FileNotFoundException.
		buffer = new byte[(int)f.length()];
		
		try
		{
			stream = new FileInputStream(f);
			try
			{
				int dataRead = 0;
				int dataReadInRead = 0;
				
				// Loops because one read may return only part of the file.
				while (dataRead < buffer.length && (dataReadInRead = stream.read(buffer, dataRead, buffer.length - dataRead)) >= 0)
				{
					dataRead += dataReadInRead;
				}
				
				
			} catch (IOException e) {
				// Read errors map to SYSTEM_ERROR, while a missing file maps to LICENSE_MISSING.
				throw new LicenseException(LicenseException.ErrorCode.SYSTEM_ERROR, "License file '" + f + "' could not be read.");  				
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// A close failure is only printed, so it does not replace the outcome of
					// reading.
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			throw new LicenseException(LicenseException.ErrorCode.LICENSE_MISSING, "License file '" + f + "' was not found.");  			
		} 
		
		isLoaded = true;
	}
	
	public boolean isLoaded()
	{
		return isLoaded;
	}

	public void saveResources(String stringPath) throws LicenseException {

		// Files are written one at a time; the first failure stops the rest, and files already
		// written stay on disk.
		Iterator<Map.Entry<String, byte[]>> iterator = resources.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			Map.Entry<String, byte[]> entry = iterator.next();
			OutputStream stream = null;
			try
			{
				stream = new FileOutputStream(resolveResourceFile(stringPath, entry.getKey()));
				
				try
				{
					stream.write(entry.getValue());
				} finally {
					stream.close();
				}
			} catch (Throwable e) {
				throw new LicenseException(LicenseException.ErrorCode.SYSTEM_ERROR, "Error occurred while saving the resources.", e);
			} 	
		}
		
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links. The trailing separator
	 * keeps a sibling folder such as /data/res2 from passing as /data/res. Example: with base
	 * /data/res, the name ../x resolves to /data/x, which does not start with /data/res/, so an
	 * IOException is thrown.
	 */
	private static File resolveResourceFile(String basePath, String resourceName) throws IOException {
		File base = new File(basePath + File.separator).getCanonicalFile();
		File target = new File(basePath + File.separator + resourceName).getCanonicalFile();
		String prefix = base.getPath();
		if (!prefix.endsWith(File.separator))
		{
			prefix = prefix + File.separator;
		}
		if (!target.getPath().startsWith(prefix))
		{
			throw new IOException("Resource '" + resourceName + "' is outside the resource folder.");
		}
		return target;
	}

}
