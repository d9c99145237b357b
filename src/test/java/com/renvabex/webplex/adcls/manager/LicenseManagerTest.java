/*
 * Tests the issue and verify path of LicenseManager with licenses built from the example's
 * description. A saved license is exactly its bytes, in four "@"-separated parts. A reloaded file
 * verifies, while a changed file or an unexpected type makes verifyLicense throw. Further checks
 * cover a stream that arrives in pieces, loading a missing file, and decoding every field and
 * condition that describe set.
 */
package com.renvabex.webplex.adcls.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvabex.webplex.adcls.LicenseFixtures;
import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseDefault;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.license.LicenseTypeFactory;
import com.renvabex.webplex.adcls.license.exception.LicenseException;
import com.renvabex.webplex.adcls.manager.exception.LicenseManagerException;
import com.renvabex.webplex.adcls.validator.ConditionConcurrentConnections;
import com.renvabex.webplex.adcls.validator.ConditionHostId;
import com.renvabex.webplex.adcls.validator.ConditionValidityPeriod;
import com.renvabex.webplex.adcls.validator.ConditionVersion;
import com.renvabex.webplex.adcls.validator.LicenseValidatorFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseManagerTest {
	@TempDir
	Path dir;
	LicenseManager manager = LicenseManagerFactory.create();

	@Test
	void issuesALicenseAndSavesIt() throws Exception {
		License license = LicenseFixtures.issue("ACME");
		File file = dir.resolve("acme.lic").toFile();
		license.save(file.getPath());

		byte[] saved = Files.readAllBytes(file.toPath());
		// getSize equals the saved file's length, and the stream yields the same bytes.
		assertEquals(license.getSize(), saved.length);
		assertArrayEquals(license.getStream().readAllBytes(), saved);
		// signed pack string, signature, wrapped secret key, ciphertext
		assertEquals(4, new String(saved).split("@").length);
	}

	@Test
	void verifiesALoadedLicenseAndRefusesAChangedOrMissingFile() throws Exception {
		License issued = LicenseFixtures.issue("ACME");
		issued.save(dir.resolve("acme.lic").toString());
		License loaded = new LicenseDefault();
		loaded.load(dir.resolve("acme.lic").toString());
		assertTrue(loaded.isLoaded());
		assertTrue(manager.verifyLicense(loaded, LicenseTypeFactory.create()));

		License changed = new LicenseDefault();
		changed.load(LicenseFixtures.saveChanged(issued, dir.resolve("changed.lic").toFile()).getPath());
		// A single changed character makes verifyLicense throw rather than return false.
		assertThrows(LicenseManagerException.class, () -> manager.verifyLicense(changed, LicenseTypeFactory.create()));
		// An intact file still fails when checked against a type other than the issued "Default"
		// Site type.
		assertThrows(LicenseManagerException.class, () -> manager.verifyLicense(loaded, new LicenseType("Other", LicenseType.LicenseModel.Single)));

		LicenseDefault missing = new LicenseDefault();
		// A missing file reports LICENSE_MISSING and leaves the license not loaded.
		LicenseException e = assertThrows(LicenseException.class, () -> missing.load(dir.resolve("none.lic").toString()));
		assertEquals(LicenseException.ErrorCode.LICENSE_MISSING, e.getErrorCode());
		assertFalse(missing.isLoaded());
	}

	@Test
	void verifiesALicenseWhoseStreamArrivesInPieces() throws Exception {
		byte[] bytes = LicenseFixtures.issue("ACME").getStream().readAllBytes();
		// SequenceInputStream serves the first 10 bytes and the rest as separate pieces, and one
		// read returns at most what is left in the current piece. The test therefore passes only
		// if verification does not stop after the first read.
		License pieces = new LicenseDefault() {
			public InputStream getStream() {
				return new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10), new ByteArrayInputStream(bytes, 10, bytes.length - 10));
			}
		};
		assertTrue(manager.verifyLicense(pieces, LicenseTypeFactory.create()));
	}

	@Test
	void decodesWhatWasIssued() throws Exception {
		LicenseInformation decoded = LicenseValidatorFactory.create().getLicenseInformation(LicenseFixtures.issue("ACME"), LicenseTypeFactory.create());

		assertEquals("Renvabex", decoded.getIssuer());
		assertEquals("ACME", decoded.getLicensee());
		// The implementation id and the model are those of the type that describe set.
		assertEquals("Default", decoded.getLicenseType().getImplementationId());
		assertEquals(LicenseType.LicenseModel.Site, decoded.getLicenseType().getLicenseModel());
		assertEquals(5, decoded.getConditionsSet().size());
		assertEquals("2", decoded.getCondition(ConditionConcurrentConnections.class).getProperty(ConditionConcurrentConnections.PropertyMaxConnections));
		// Equal to this machine's id, since the license was issued on this machine.
		assertEquals(MachineIdUtil.getMachineId(), decoded.getCondition(ConditionHostId.ConditionId).getProperty(ConditionHostId.PropertyMachineId));
		assertEquals("5\\.2.*", decoded.getCondition(ConditionVersion.class).getProperty(ConditionVersion.propertyVersion));
		// The end date is 365 days ahead, so a bound of 300 days leaves room for clock drift
		// during the test.
		assertTrue(decoded.getCondition(ConditionValidityPeriod.class).getEndDate().getTime() > System.currentTimeMillis() + 300 * LicenseFixtures.DAY);

		assertTrue(decoded.hasFeature("module", "reports"));
		assertFalse(decoded.hasFeature("module", "billing"));
		// Passes through the FEATURE_ANY value given to "export".
		assertTrue(decoded.hasFeature("export", "pdf"));
		assertFalse(decoded.hasFeature("import", "pdf"));
	}
}
