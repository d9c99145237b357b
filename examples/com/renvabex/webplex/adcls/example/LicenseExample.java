/*
 * Issues a license, then reads it back as a client would. describe builds a LicenseInformation
 * with five conditions, and the manager signs it into a file. main reloads that file, verifies and
 * decodes it, then validates every condition. reserveUntilRefused keeps calling validateOne on the
 * decoded license's ConditionConcurrentConnections until the limit refuses, and returns that
 * condition so its counters can be read or changed. With a port argument the same loop runs under
 * the Site model against the server that ServiceHost.Connector points at, so the Connector must be
 * set before that loop.
 */
package com.renvabex.webplex.adcls.example;

import com.renvabex.webplex.adcls.common.ADCLSProperties;
import com.renvabex.webplex.adcls.common.DateTrackingUtil;
import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.common.ResourceLoader;
import com.renvabex.webplex.adcls.host.contract.ServiceHost;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseDefault;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseInformationFactory;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.license.LicenseTypeFactory;
import com.renvabex.webplex.adcls.manager.LicenseManager;
import com.renvabex.webplex.adcls.manager.LicenseManagerFactory;
import com.renvabex.webplex.adcls.validator.ConditionBase;
import com.renvabex.webplex.adcls.validator.ConditionConcurrentConnections;
import com.renvabex.webplex.adcls.validator.ConditionEvaluationResult;
import com.renvabex.webplex.adcls.validator.ConditionGeneratorId;
import com.renvabex.webplex.adcls.validator.ConditionHostId;
import com.renvabex.webplex.adcls.validator.ConditionValidityPeriod;
import com.renvabex.webplex.adcls.validator.ConditionVersion;
import com.renvabex.webplex.adcls.validator.LicenseValidator;
import com.renvabex.webplex.adcls.validator.LicenseValidatorFactory;
import com.renvabex.webplex.adcls.validator.LicenseValidatorResult;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * What an application that embeds the license library does: issue a license, load, verify and
 * decode it, validate its conditions and reserve connections. Given a port, it also reserves
 * connections on the license server (ServiceHostImpl) listening there.
 * Arguments: LICENSEE LICENSE_FILE [PORT]. The key stores named in adcls.properties must be on the
 * classpath, in a folder that also takes the date-tracking file.
 */
public class LicenseExample {

	public static void main(String[] args) throws Exception {
		// Fewer than two arguments throw ArrayIndexOutOfBoundsException here, before anything is
		// issued.
		String licensee = args[0];
		String licenseFile = args[1];

		// The issuer's side: describe the license and generate it.
		LicenseInformation info = describe(licensee);
		// The same manager both generates the license and later verifies the reloaded copy.
		LicenseManager manager = LicenseManagerFactory.create();
		manager.generateLicense(info).save(licenseFile);
		System.out.println("Issued " + licenseFile + " to " + licensee);

		// The client's side: load, verify and decode the license file.
		License license = new LicenseDefault();
		// Reading the saved file into a new License means verification and decoding work on the
		// bytes that were written, not on the license object that was generated.
		license.load(licenseFile);
		// The expected type comes from LicenseTypeFactory.create(). The tests show that a
		// mismatched type, such as a Single type named "Other", makes verifyLicense throw rather
		// than return false.
		System.out.println("Verified: " + manager.verifyLicense(license, LicenseTypeFactory.create()));
		LicenseValidator validator = LicenseValidatorFactory.create();
		// hasFeature("module", "reports") prints true because describe added exactly that name and
		// value pair.
		LicenseInformation decoded = validator.getLicenseInformation(license, LicenseTypeFactory.create());
		System.out.println("Licensee " + decoded.getLicensee() + ", model " + decoded.getLicenseType().getLicenseModel()
				+ ", feature module=reports: " + decoded.hasFeature("module", "reports"));

		// The tracking file goes beside the key stores, in a folder on the classpath.
		String keyStore = ADCLSProperties.getInstance().getProperty(ADCLSProperties.ADCLSPropertiesFile, "KEYSTORE_CLIENT");
		// The KEYSTORE_CLIENT setting names a classpath resource. getRealPath resolves it and
		// getParent takes its folder, which is where the tracking file is written. It is stamped
		// with the current time because the tests show a last access in the future fails the
		// validity period with "Period expired".
		DateTrackingUtil.generateTrackingFile(new File(ResourceLoader.getRealPath(keyStore)).getParent(), new Date());
		// A single failing condition makes the overall outcome false, while the per-id results
		// show which condition failed.
		LicenseValidatorResult all = validator.validateAll(decoded);
		for (Map.Entry<String, ConditionEvaluationResult> result : all.getResults().entrySet()) {
			// A null message prints nothing after the outcome.
			System.out.println(result.getKey() + ": " + (result.getValue().getOutcome() ? "passed" : "failed")
					+ (result.getValue().getMessage() != null ? " - " + result.getValue().getMessage() : ""));
		}
		System.out.println("License valid: " + all.getOutcome());

		// Under Single the count is kept in the condition object itself. With the limit of 2 the
		// loop reserves 2 connections, and the third call is refused.
		reserveUntilRefused("Single", validator, decoded);

		if (args.length > 2) {
			// Must come before any Site-model validation: the tests show that with no registry at
			// the target port, validateOne throws a LicenseValidatorException instead of returning
			// a refusal.
			ServiceHost.Connector.setConnection("localhost", Integer.parseInt(args[2]), null);
			// Decodes again rather than reuse decoded, whose connection condition was left under
			// the Single model with reserve "1" and its count at the maximum.
			LicenseInformation client = validator.getLicenseInformation(license, LicenseTypeFactory.create());
			// Each reservation is counted on the server against its MaximumConnections. On a
			// server that no other client uses, this reserves 2 before the refusal.
			ConditionConcurrentConnections site = reserveUntilRefused("Site", validator, client);
			// site is the condition object held inside client, so setting reserve to "0" turns the
			// next validateOne into the release of one connection.
			site.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "0");
			validator.validateOne(client, ConditionConcurrentConnections.ConditionId);
			// After releasing one of two connections, both the client's own count and the server's
			// shared count read 1, provided no other machine holds connections there.
			System.out.println("Site model: released one; this client holds "
					+ site.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections) + ", the server counts "
					+ ServiceHost.Connector.establishRemoteConnection().getCurrentConnectionsService().getCurrentConnections());
		}
	}

	/**
	 * A Site license for this machine: valid from yesterday for a year, two connections, version 5.2.
	 */
	public static LicenseInformation describe(String licensee) throws Exception {
		// 24L makes the arithmetic long: a day is 86,400,000 ms, so 365 * day = 31,536,000,000 ms,
		// which would not fit in an int.
		long day = 24L * 60 * 60 * 1000;
		LicenseInformation info = LicenseInformationFactory.create();
		info.setIssuer("Renvabex");
		info.setLicensee(licensee);
		// Verification compares against LicenseTypeFactory.create(). The decoded type reads back
		// as implementation "Default" with the Site model.
		info.setLicenseType(LicenseTypeFactory.create("Default", LicenseType.LicenseModel.Site));
		info.addFeature("module", "reports");
		// FEATURE_ANY as the value lets hasFeature("export", x) pass for any x, such as "pdf" in
		// the tests. A name that was never added, such as "import", still fails.
		info.addFeature("export", LicenseInformation.FEATURE_ANY);
		ConditionValidityPeriod period = new ConditionValidityPeriod();
		// Starting one day back makes the license valid at once. With now = T, the period runs
		// from T - 86,400,000 to T + 31,536,000,000 ms.
		period.setStartDate(System.currentTimeMillis() - day);
		period.setEndDate(System.currentTimeMillis() + 365 * day);
		ConditionConcurrentConnections connections = new ConditionConcurrentConnections();
		// The limit is stored as the string "2". Both the Single run and the Site server take
		// their maximum from it.
		connections.setProperty(ConditionConcurrentConnections.PropertyMaxConnections, "2");
		ConditionHostId hostId = new ConditionHostId();
		// Ties the license to this machine's id. The tests show that a "|"-separated list also
		// passes when one entry matches.
		hostId.setProperty(ConditionHostId.PropertyMachineId, MachineIdUtil.getMachineId());
		ConditionGeneratorId generatorId = new ConditionGeneratorId();
		generatorId.setProperty(ConditionGeneratorId.PropertyGeneratorId, MachineIdUtil.getGeneratorId());
		ConditionVersion version = new ConditionVersion();
		// A regular expression; the Java literal gives 5\.2.*, which the tests' version 5.2.1
		// matches and "4\\..*" does not.
		version.setProperty(ConditionVersion.propertyVersion, "5\\.2.*");
		// Adding to the set returned by getConditionsSet is how the conditions enter the license;
		// the decoded license reports these five.
		Collections.addAll(info.getConditionsSet(), period, connections, hostId, generatorId, version);
		return info;
	}

	private static ConditionConcurrentConnections reserveUntilRefused(String model, LicenseValidator validator, LicenseInformation info) throws Exception {
		// Returns the condition held in info, so the parameters set below change what validateOne
		// evaluates and stay visible through the returned object.
		ConditionConcurrentConnections connections = info.getCondition(ConditionConcurrentConnections.class);
		// The model decides where the count lives: "Single" counts in this condition, and "Site"
		// counts on the remote server reached through the Connector.
		connections.setParameter(ConditionBase.ParameterLicenseModel, model);
		connections.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "1");
		LicenseValidatorResult result;
		int reserved = 0;
		// Each passing call reserves one connection. The loop stops at the first refused result
		// and keeps it for its message. If the server cannot be reached, validateOne throws and
		// the exception leaves this method.
		while ((result = validator.validateOne(info, ConditionConcurrentConnections.ConditionId)).getOutcome()) {
			reserved++;
		}
		// toException puts the failed condition's message, "Validation failed: number of
		// connections exceeded.", into a LicenseException.
		System.out.println(model + " model: reserved " + reserved + " connections, then refused:\n" + result.toException().getMessage());
		return connections;
	}
}
