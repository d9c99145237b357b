/*
 * Tests each condition type through LicenseValidator, mostly by putting a single condition into an
 * empty LicenseInformation and calling validateOne, and also validateAll on a decoded license. The
 * tracking file on the test classpath is rewritten with the current time around every test,
 * because the validity-period checks read it and one test tampers with it. The tests cover the
 * validity dates and the tracking file, host and generator ids, the version pattern and its class
 * loader, and Single-model limits. One test runs main in a child JVM to read the generator id
 * under a different hosts file.
 */
package com.renvabex.webplex.adcls.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvabex.webplex.adcls.LicenseFixtures;
import com.renvabex.webplex.adcls.common.DateTrackingUtil;
import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseInformationFactory;
import com.renvabex.webplex.adcls.license.LicenseTypeFactory;
import com.renvabex.webplex.adcls.license.exception.LicenseException;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorException;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseValidatorTest {
	LicenseValidator validator = LicenseValidatorFactory.create();

	/**
	 * Before, so each test starts from a current tracking file; after, so a tampered or
	 * future-dated file is not left behind for later tests or classes.
	 */
	@BeforeEach
	@AfterEach
	void trackNow() throws Exception {
		LicenseFixtures.track(new Date());
	}

	/** Sets the property, then validates the one condition through the validator. */
	ConditionEvaluationResult validate(Condition condition, String property, String value) throws Exception {
		// The property is set on the caller's object, so repeated calls with the same condition
		// build on its earlier state.
		condition.setProperty(property, value);
		return validate(condition);
	}

	ConditionEvaluationResult validate(Condition condition) throws Exception {
		// An information holding only this condition, so the result must have exactly one entry,
		// and the overall outcome must equal that entry's outcome. Both are asserted on every
		// call.
		LicenseInformation info = LicenseInformationFactory.create();
		info.getConditionsSet().add(condition);
		LicenseValidatorResult result = validator.validateOne(info, condition.getConditionId());
		assertEquals(Set.of(condition.getConditionId()), result.getResults().keySet());
		ConditionEvaluationResult conditionResult = result.getResults().get(condition.getConditionId());
		assertEquals(conditionResult.getOutcome(), result.getOutcome());
		return conditionResult;
	}

	ConditionEvaluationResult period(long start, long end) throws Exception {
		ConditionValidityPeriod period = new ConditionValidityPeriod();
		period.setStartDate(start);
		period.setEndDate(end);
		return validate(period);
	}

	@Test
	void validatesAllConditionsOfADecodedLicenseAndOneById() throws Exception {
		LicenseInformation decoded = validator.getLicenseInformation(LicenseFixtures.issue("ACME"), LicenseTypeFactory.create());

		LicenseValidatorResult all = validator.validateAll(decoded);
		assertTrue(all.getOutcome());
		// The five condition ids that describe adds.
		assertEquals(Set.of(ConditionValidityPeriod.ConditionId, ConditionConcurrentConnections.ConditionId, ConditionHostId.ConditionId,
				ConditionGeneratorId.ConditionId, ConditionVersion.ConditionId), all.getResults().keySet());
		assertTrue(all.getResults().values().stream().allMatch(ConditionEvaluationResult::getOutcome));

		// Only the host id now fails; the other conditions still pass.
		decoded.getCondition(ConditionHostId.class).setProperty(ConditionHostId.PropertyMachineId, "elsewhere");
		LicenseValidatorResult failed = validator.validateAll(decoded);
		assertFalse(failed.getOutcome());
		assertFalse(failed.getResults().get(ConditionHostId.ConditionId).getOutcome());
		assertTrue(failed.getResults().get(ConditionVersion.ConditionId).getOutcome());
		LicenseException e = failed.toException();
		assertEquals(LicenseException.ErrorCode.LICENSE_INVALID, e.getErrorCode());
		// The message is the failed condition's text, indented by eight spaces and ended by a
		// newline.
		assertEquals("        Validation failed: MachineId " + MachineIdUtil.getMachineId() + " not allowed.\n", e.getMessage());

		LicenseValidatorResult one = validator.validateOne(decoded, ConditionVersion.ConditionId);
		assertTrue(one.getOutcome());
		assertEquals(Set.of(ConditionVersion.ConditionId), one.getResults().keySet());
		// An id not in the license throws rather than producing a failed result.
		assertThrows(LicenseValidatorException.class, () -> validator.validateOne(decoded, "ConditionUnknown"));
	}

	@Test
	void validityPeriodFailsBeforeAndAfterItsDates() throws Exception {
		long now = System.currentTimeMillis();
		// Now lies between now - 1 day and now + 2 days, so the period passes.
		assertTrue(period(now - LicenseFixtures.DAY, now + 2 * LicenseFixtures.DAY).getOutcome());

		// Starts two days from now, so it is not yet valid.
		ConditionEvaluationResult early = period(now + 2 * LicenseFixtures.DAY, now + 9 * LicenseFixtures.DAY);
		assertFalse(early.getOutcome());
		assertTrue(early.getMessage().startsWith("License is not valid until "), early.getMessage());

		// Ended two days ago, so it is no longer valid.
		ConditionEvaluationResult late = period(now - 9 * LicenseFixtures.DAY, now - 2 * LicenseFixtures.DAY);
		assertFalse(late.getOutcome());
		assertTrue(late.getMessage().startsWith("License is not valid after "), late.getMessage());
	}

	@Test
	void validityPeriodRefusesAChangedOrFutureTrackingFile() throws Exception {
		long now = System.currentTimeMillis();
		// Last access set one day ahead, which fails the period even though now lies inside its
		// dates.
		LicenseFixtures.track(new Date(now + LicenseFixtures.DAY));
		ConditionEvaluationResult future = period(now - LicenseFixtures.DAY, now + 2 * LicenseFixtures.DAY);
		assertFalse(future.getOutcome());
		assertEquals("Validation failed: Period expired.", future.getMessage());
		// that validation wrote the current time back
		assertTrue(period(now - LicenseFixtures.DAY, now + 2 * LicenseFixtures.DAY).getOutcome());

		File tracking = new File(LicenseFixtures.FOLDER, DateTrackingUtil.TrackingFileName);
		String text = Files.readString(tracking.toPath());
		// Replaces the first digit of the stored last access with 0, editing the file in place;
		// the next check detects the edit.
		Files.writeString(tracking.toPath(), text.replaceFirst(DateTrackingUtil.PropertyLastAccess + "=\\d", DateTrackingUtil.PropertyLastAccess + "=0"));
		LicenseValidatorException e = assertThrows(LicenseValidatorException.class, () -> period(now - LicenseFixtures.DAY, now + 2 * LicenseFixtures.DAY));
		Throwable cause = e;
		// Walks down to the innermost cause, the LicenseException that carries the error code.
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		assertEquals(LicenseException.ErrorCode.LICENSE_INVALID, ((LicenseException) cause).getErrorCode());
		assertTrue(cause.getMessage().startsWith("Tracking file validation failed"), cause.getMessage());

		// a secondary validation leaves the tracking file alone
		ConditionValidityPeriod secondary = new ConditionValidityPeriod();
		// The tracking file is still the edited one at this point, so a passing result shows that
		// secondary validation does not fail on it.
		secondary.setParameter(ConditionBase.ParameterSecondaryValidaton, "true");
		secondary.setStartDate(now - LicenseFixtures.DAY);
		// The end date is set through the string property rather than setEndDate, in the
		// month/day/year form that property takes.
		assertTrue(validate(secondary, ConditionValidityPeriod.PropertyEndDate, "12/31/2999").getOutcome());
	}

	@Test
	void hostAndGeneratorIdPassOnlyForAListHoldingThisMachine() throws Exception {
		// A "|"-separated list passes when any entry equals this machine's id.
		assertTrue(validate(new ConditionHostId(), ConditionHostId.PropertyMachineId, "other|" + MachineIdUtil.getMachineId()).getOutcome());
		ConditionEvaluationResult host = validate(new ConditionHostId(), ConditionHostId.PropertyMachineId, "other|another");
		assertFalse(host.getOutcome());
		assertEquals("Validation failed: MachineId " + MachineIdUtil.getMachineId() + " not allowed.", host.getMessage());

		// The same list rule applies to the generator id.
		assertTrue(validate(new ConditionGeneratorId(), ConditionGeneratorId.PropertyGeneratorId, "other|" + MachineIdUtil.getGeneratorId()).getOutcome());
		ConditionEvaluationResult generator = validate(new ConditionGeneratorId(), ConditionGeneratorId.PropertyGeneratorId, "other|another");
		assertFalse(generator.getOutcome());
		assertEquals("Validation failed: Generator ID " + MachineIdUtil.getGeneratorId() + " not allowed.", generator.getMessage());
	}

	/** Prints this machine's generator id; the next test runs it in a JVM of its own. */
	public static void main(String[] args) {
		// Printed without a newline so the parent's endsWith check sees the id as the last text of
		// the output.
		System.out.print(MachineIdUtil.getGeneratorId());
	}

	@Test
	void generatorIdIsMadeWhenTheLocalHostIsOnNoInterface(@TempDir Path dir) throws Exception {
		// as on hosts that name themselves 127.0.1.1, which no interface holds
		Path hosts = Files.writeString(dir.resolve("hosts"), "127.0.1.1 " + InetAddress.getLocalHost().getHostName() + "\n");
		// The hosts file maps this host name to 127.0.1.1. It is passed on a new JVM's command
		// line, with preferences rooted in the temp folder so the child does not touch the user's
		// real preferences.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djdk.net.hosts.file=" + hosts, "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"),
				"-cp", System.getProperty("java.class.path"), LicenseValidatorTest.class.getName()).redirectErrorStream(true).start();
		String output = new String(child.getInputStream().readAllBytes());
		// The child's output is the failure message, so a crash in the child shows its stack
		// trace.
		assertEquals(0, child.waitFor(), output);
		// Only the suffix is checked, since the child's output may carry other text before the id.
		assertTrue(output.endsWith("docker"), output);
	}

	@Test
	void versionMustMatchTheHostProductsVersion() throws Exception {
		assertTrue(validate(new ConditionVersion(), ConditionVersion.propertyVersion, "5\\.2.*").getOutcome());
		ConditionEvaluationResult old = validate(new ConditionVersion(), ConditionVersion.propertyVersion, "4\\..*");
		assertFalse(old.getOutcome());
		// The failure message names the product version that was found, here 5.2.1.
		assertEquals("Validation failed: WebClient-5.2.1 not allowed.", old.getMessage());

		// a class loader that cannot see the host product's version class
		ConditionVersion.setClassLoader(ClassLoader.getPlatformClassLoader());
		try {
			// Even ".*" throws: when the version class cannot be loaded, the result is an
			// exception, not a failed outcome.
			assertThrows(LicenseValidatorException.class, () -> validate(new ConditionVersion(), ConditionVersion.propertyVersion, ".*"));
		}
		finally {
			// Set back to null in finally so later version checks are not left with the platform
			// loader.
			ConditionVersion.setClassLoader(null);
		}
	}

	@Test
	void singleModelReservesUpToTheMaximumAndReleases() throws Exception {
		ConditionConcurrentConnections connections = new ConditionConcurrentConnections();
		connections.setParameter(ConditionBase.ParameterLicenseModel, "Single");
		connections.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "1");
		// The first call sets the maximum to 2 and reserves one connection; the next reserves the
		// second.
		assertTrue(validate(connections, ConditionConcurrentConnections.PropertyMaxConnections, "2").getOutcome());
		assertTrue(validate(connections).getOutcome());
		// The third reservation is refused, and the count stays at 2.
		ConditionEvaluationResult refused = validate(connections);
		assertFalse(refused.getOutcome());
		assertEquals("Validation failed: number of connections exceeded.", refused.getMessage());
		assertEquals("2", connections.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));

		connections.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "0");
		// Reserve "0" releases one connection, so the count goes from 2 to 1.
		assertTrue(validate(connections).getOutcome());
		assertEquals("1", connections.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));

		connections.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "2");
		// "2" is neither reserve nor release: it throws and leaves the count at 1.
		assertThrows(LicenseValidatorException.class, () -> validate(connections));
		assertEquals("1", connections.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));
	}
}
