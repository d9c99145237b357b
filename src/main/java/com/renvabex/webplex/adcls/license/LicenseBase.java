/*
 * Stream-based storage shared by license implementations: buffer holds the payload and resources
 * maps names to byte arrays. File saving, file loading and the loaded flag are left to subclasses.
 */
package com.renvabex.webplex.adcls.license;

import com.renvabex.webplex.adcls.license.exception.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class LicenseBase implements License {
	private static final long serialVersionUID = -7709561965696459522L;
	protected byte[] buffer;
	protected Map<String, byte[]> resources;
	
	public LicenseBase()
	{
		// An empty array instead of null lets getStream and getSize work before any load, giving
		// an empty stream and 0.
		buffer = new byte[0];
		resources = new HashMap<String, byte[]>();
	}

	public InputStream getStream() {
		return new ByteArrayInputStream(this.buffer);
	}

	public int getSize() {
		return this.buffer.length;
	}

	public void loadFromStream(InputStream stream, int size)
			throws LicenseException {
		// The buffer is replaced before reading. The loop reads until size bytes have arrived or
		// read returns -1, because one read may return fewer bytes. Example: with size 10, reads
		// of 6 then 4 fill it. If the stream ends early, the remaining bytes stay zero.
		buffer = new byte[size];
		int dataRead = 0;
		int dataReadInRead = 0;
		
		try
		{
			while (dataRead < size && (dataReadInRead = stream.read(buffer, dataRead, size - dataRead)) >= 0)
			{
				dataRead += dataReadInRead;
			}
		} catch (Throwable e) {
			// Any read failure is reported as LICENSE_MISSING.
			throw new LicenseException(LicenseException.ErrorCode.LICENSE_MISSING, "An error occurred while loading the license.", e);
		} 
	}

	public void addResourceFromStream(String resourceName, InputStream stream, int size) throws LicenseException
	{
		byte[] buffer = new byte[size];
		int dataRead = 0;
		int dataReadInRead = 0;
		
		try
		{
			while (dataRead < size && (dataReadInRead = stream.read(buffer, dataRead, size - dataRead)) >= 0)
			{
				dataRead += dataReadInRead;
			}
		} catch (Throwable e) {
			throw new LicenseException(LicenseException.ErrorCode.LICENSE_MISSING, "An error occurred while adding the resource.", e);
		} 
		
		// Adding a resource under an existing name replaces the earlier bytes.
		resources.put(resourceName, buffer);
	}

	

}
