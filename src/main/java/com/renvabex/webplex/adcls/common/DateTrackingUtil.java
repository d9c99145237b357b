/*
 * Keeps a tracking file of the last access time, guarded by a salted SHA-1 digest, to detect a
 * system clock set back. generateTrackingFile writes the first record into a given directory;
 * validateAndUpdateTrackingFile later reads the file through ResourceLoader, rejects it if the
 * digest does not match, stamps the current time and its digest back into the resolved real path,
 * and reports whether time has moved forward. SyncLock is held separately while the file is read
 * and while it is written.
 */
package com.renvabex.webplex.adcls.common;

import com.renvabex.webplex.adcls.license.exception.LicenseException;
import com.renvabex.webplex.adcls.license.exception.LicenseException.ErrorCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DateTrackingUtil {
	public static final Logger logger = Log4jManager.getLogger(DateTrackingUtil.class);
	
	public static final String TrackingFileName = "adclsdt.dat";
	
	// Obfuscation!
	public static final String HashSalt = "4A56AFd.>$%?238kjo3@234(*sDf4242#m$0"; 
	public static final String MessageDigestAlgorithm = "SHA1";
	protected static Object SyncLock = new Object(); 
	
	public static final String PropertyLastAccess = "LAT";
	public static final String PropertyLastAccessHash = "LATH";
	
	/**
	 * 
	 * @param tempDir - Directory in which file should be stored
	 * @param timeStamp - The date/time to store
	 * @throws NoSuchAlgorithmException
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static void generateTrackingFile(String tempDir, Date timeStamp) throws NoSuchAlgorithmException, URISyntaxException, IOException {
		Properties prop = new Properties();
		// The time is stored as decimal milliseconds; a timeStamp of 5000 ms gives LAT=5000 and
		// LATH as Base64 of SHA-1 over "5000" followed by HashSalt.
		String time = Long.toString(((Date) timeStamp).getTime());
		
		MessageDigest md = MessageDigest.getInstance(MessageDigestAlgorithm);
		
		String saltedDate = time + HashSalt; 
		md.update(saltedDate.getBytes());
		String dateDigest = ConversionUtil.encodeBASE64(md.digest());		
		
		prop.setProperty(PropertyLastAccess, time);
		prop.setProperty(PropertyLastAccessHash, dateDigest);
		
		// The file is written under tempDir, whereas validateAndUpdateTrackingFile finds it
		// through ResourceLoader, so both must refer to the same file for validation to succeed.
		FileOutputStream oostream = new FileOutputStream(tempDir + File.separatorChar + TrackingFileName);
		try {
			prop.store(oostream, null);
		}
		finally {
			oostream.close();
		}
	}
	
	public static boolean validateAndUpdateTrackingFile() throws LicenseException {
		int seed = 0;
		Date currentDate = new Date();
		Date lastAccessDate = new Date();
		boolean result = false; 
	
		Properties prop = new Properties();
		
		InputStream istream = null;
		synchronized (SyncLock) {
			try {
				// A missing file is reported as LICENSE_MISSING and an unreadable one as
				// SYSTEM_ERROR.
				istream = ResourceLoader.getFileAsStream(TrackingFileName);
				if (istream == null) {
					throw new LicenseException(ErrorCode.LICENSE_MISSING, "The file '" + TrackingFileName + "' could not be found.");
				}
							
				prop.load(istream);
			}
			catch (IOException e) {
				throw new LicenseException(ErrorCode.SYSTEM_ERROR, "The file '" + TrackingFileName + "' could not be loaded.");
			}
			finally {
				if (istream != null) {
					try {
						istream.close();
					}
					catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		String lastAccess = prop.getProperty(PropertyLastAccess); 
		String lastAccessHash = prop.getProperty(PropertyLastAccessHash);
		
		if (logger.isDebugEnabled()) {
			logger.debug("LAT: " + lastAccess);
			logger.debug("LATH: " + lastAccessHash);
		}
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(MessageDigestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseException(ErrorCode.SYSTEM_ERROR, "Unable to load MessageDigest.", e);
		}
		// Recomputes the digest exactly as generateTrackingFile does, so any edit to LAT without a
		// matching LATH makes the comparison below fail.
		String saltedDate = lastAccess + HashSalt;
		md.update(saltedDate.getBytes());		
		String dateDigest = ConversionUtil.encodeBASE64(md.digest());
		
		// If hashes don't match, it is likely that somebody changed the tracked date/time
		if(!lastAccessHash.equals(dateDigest)) {
			logger.warn("Data from file is corrupt.");
			logger.debug("Compared values: " + lastAccessHash + " vs. " + dateDigest);
			throw new LicenseException(ErrorCode.LICENSE_INVALID, "Tracking file validation failed: file is corrupt. Please reinstall license files.");
		}
		
		// Check for future date...
		lastAccessDate.setTime(Long.parseLong(lastAccess));
		
		String newLastAccess = Long.toString(currentDate.getTime());
		saltedDate = newLastAccess + HashSalt;
		// digest() above reset the MessageDigest, so this update starts a fresh hash for the new
		// time.
		md.update(saltedDate.getBytes());
		String newDateDigest = ConversionUtil.encodeBASE64(md.digest());
		
		// Update file with today's date. 
		if (logger.isDebugEnabled()) {
			logger.debug("New LAT: " + newLastAccess);
			logger.debug("New LATH: " + newDateDigest);
		}
		// The file is rewritten whatever the outcome below, so the next call compares against this
		// call's time.
		prop.setProperty(PropertyLastAccess, newLastAccess);
		prop.setProperty(PropertyLastAccessHash, newDateDigest);
		
		FileOutputStream oostream = null;
		String fileName = "";
		try {
			// The write target is the file system path of the classpath resource read above, so it
			// must resolve to a writable file on disk.
			fileName = ResourceLoader.getRealPath(TrackingFileName);
		}
		catch (URISyntaxException e) {
			throw new LicenseException(ErrorCode.SYSTEM_ERROR, "Unable to locate the path to save the file '" + TrackingFileName + "'. Please make sure that this file is writable.", e);
		}
		
		logger.debug("File to update: " + fileName);
		
		try {
			oostream = new FileOutputStream(fileName);
		}
		catch (FileNotFoundException e) {
			throw new LicenseException(ErrorCode.SYSTEM_ERROR, "Unable to save the file '" + fileName + "'. Please make sure that this file is writable.", e);
		}
		synchronized (SyncLock) {
			try {
				prop.store(oostream, null);
			}
			catch (IOException e) {
				throw new LicenseException(ErrorCode.SYSTEM_ERROR, "Unable to save the file '" + fileName + "'. Please make sure that this file is writable.");
			}
			finally {
				try {
					oostream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
		// Now for the real validation: if current date is prior to last access date, return false.
		if (currentDate.compareTo(lastAccessDate) >= 0) {
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
}
