/*
 * Checks LicenseDefault's resource handling. Resources added from streams are written by
 * saveResources as files named after them in the target folder. A name that would resolve outside
 * that folder is refused with SYSTEM_ERROR, and nothing is written there.
 */
package com.renvabex.webplex.adcls.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvabex.webplex.adcls.license.exception.LicenseException;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseDefaultTest {
	@TempDir
	Path dir;

	static void add(License license, String name, byte[] data) throws LicenseException {
		// The array length is passed as the size, so the whole array is taken as the resource.
		license.addResourceFromStream(name, new ByteArrayInputStream(data), data.length);
	}

	@Test
	void savesEachResourceIntoTheFolder() throws Exception {
		License license = new LicenseDefault();
		add(license, "readme.txt", "read me".getBytes());
		add(license, "logo.bin", new byte[] { 1, 2, 3 });
		license.saveResources(dir.toString());

		assertEquals("read me", Files.readString(dir.resolve("readme.txt")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dir.resolve("logo.bin")));
		// Resources do not count towards getSize: after adding and saving two of them, the size is
		// still 0.
		assertEquals(0, license.getSize());
	}

	@Test
	void refusesAResourceNameLeadingOutsideTheFolder() throws Exception {
		// A subfolder of dir, so "../escaped.txt" would land in dir itself, which is where the
		// last assertion looks.
		Path folder = Files.createDirectory(dir.resolve("resources"));
		License license = new LicenseDefault();
		add(license, "../escaped.txt", "x".getBytes());

		LicenseException e = assertThrows(LicenseException.class, () -> license.saveResources(folder.toString()));
		assertEquals(LicenseException.ErrorCode.SYSTEM_ERROR, e.getErrorCode());
		assertFalse(Files.exists(dir.resolve("escaped.txt")));
	}
}
