package com.renvabex.webplex.adcls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvabex.webplex.adcls.common.ADCLSProperties;
import com.renvabex.webplex.adcls.common.DateTrackingUtil;
import com.renvabex.webplex.adcls.example.LicenseExample;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.manager.LicenseManagerFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

/**
 * What the tests share: the key stores, made with keytool as the README makes them, on the test
 * classpath; licenses issued from the example's description; the date-tracking file.
 */
public final class LicenseFixtures {
	public static final long DAY = 24L * 60 * 60 * 1000;
	/** The test classpath folder that holds the key stores and the tracking file. */
	public static final File FOLDER;

	static {
		try {
			FOLDER = new File(LicenseFixtures.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!new File(FOLDER, setting("SENDER_CERTIFICATE")).exists()) {
				keyPair("KEYSTORE_SENDER", "KEYSTORE_SENDER_PASSWORD", "KEYSTORE_ALIAS_SENDER");
				keyPair("KEYSTORE_CLIENT", "KEYSTORE_CLIENT_PASSWORD", "KEYSTORE_ALIAS_CLIENT");
				keytool("-exportcert", "-keystore", setting("KEYSTORE_SENDER"), "-storepass", setting("KEYSTORE_SENDER_PASSWORD"),
						"-alias", setting("KEYSTORE_ALIAS_SENDER"), "-file", setting("SENDER_CERTIFICATE"));
			}
		}
		catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String setting(String name) {
		return ADCLSProperties.getInstance().getProperty(ADCLSProperties.ADCLSPropertiesFile, name);
	}

	private static void keyPair(String store, String password, String alias) throws Exception {
		new File(FOLDER, setting(store)).delete();
		keytool("-genkeypair", "-keystore", setting(store), "-storetype", "PKCS12", "-storepass", setting(password),
				"-alias", setting(alias), "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + setting(alias));
	}

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		assertEquals(0, new ProcessBuilder(command).directory(FOLDER).inheritIO().start().waitFor());
	}

	/** Issues the example's license (Site model, two connections) to the licensee. */
	public static License issue(String licensee) throws Exception {
		return LicenseManagerFactory.create().generateLicense(LicenseExample.describe(licensee));
	}

	/** Writes the tracking file with the given last access onto the test classpath. */
	public static void track(Date lastAccess) throws Exception {
		DateTrackingUtil.generateTrackingFile(FOLDER.getPath(), lastAccess);
	}

	/** Saves the license, then changes one Base64 character in the middle of the file. */
	public static File saveChanged(License license, File file) throws Exception {
		license.save(file.getPath());
		byte[] bytes = Files.readAllBytes(file.toPath());
		int middle = bytes.length / 2;
		bytes[middle] = (byte) (bytes[middle] == 'A' ? 'B' : 'A');
		Files.write(file.toPath(), bytes);
		return file;
	}
}
