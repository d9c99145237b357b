/*
 * Runs ServiceHostImpl over real RMI. Each test issues a fresh Site license with a limit of 2,
 * loads it, binds a host in a registry on a free loopback port, and reaches it through
 * ServiceHost.Connector as a client would. The tests cover serving the loaded license, refusing a
 * changed file before any registry starts, reserving and releasing through a client's validator,
 * an absent registry, several machines sharing one limit, and returning a machine's connections
 * once it is unreferenced. The Connector is static, so every test that goes through it sets it
 * first.
 */
package com.renvabex.webplex.adcls.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvabex.webplex.adcls.LicenseFixtures;
import com.renvabex.webplex.adcls.host.contract.CurrentConnectionsRemote;
import com.renvabex.webplex.adcls.host.contract.MaximumConnectionsRemote;
import com.renvabex.webplex.adcls.host.contract.ServiceHost;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseDefault;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseTypeFactory;
import com.renvabex.webplex.adcls.validator.ConditionBase;
import com.renvabex.webplex.adcls.validator.ConditionConcurrentConnections;
import com.renvabex.webplex.adcls.validator.ConditionEvaluationResult;
import com.renvabex.webplex.adcls.validator.LicenseValidator;
import com.renvabex.webplex.adcls.validator.LicenseValidatorFactory;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorException;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.ConnectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.Unreferenced;
import java.time.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceHostImplTest {
	/**
	 * The message a refused reservation carries, whether it comes from a client's validator or
	 * from a machine's service.
	 */
	static final String refused = "Validation failed: number of connections exceeded.";
	@TempDir
	Path dir;
	File licenseFile;
	License license = new LicenseDefault();
	LicenseValidator validator = LicenseValidatorFactory.create();

	/**
	 * Runs before every test, so each test starts from a newly issued and loaded license and a
	 * server count of 0.
	 */
	@BeforeEach
	void issue() throws Exception {
		licenseFile = dir.resolve("site.lic").toFile();
		LicenseFixtures.issue("ACME").save(licenseFile.getPath());
		license.load(licenseFile.getPath());
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick an unused loopback port. try-with-resources closes the
		// socket before returning, so the registry can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** Binds the host in a new registry on a free port, points the Connector at it, returns the client's view. */
	static ServiceHost serve(ServiceHost host) throws Exception {
		int port = freePort();
		LocateRegistry.createRegistry(port).bind(ServiceHost.class.getName(), host);
		// The null third argument is passed as the test's client configuration.
		ServiceHost.Connector.setConnection("127.0.0.1", port, null);
		// Returns the stub a client would get, so counts read through it come from the server's
		// shared counter.
		return ServiceHost.Connector.establishRemoteConnection();
	}

	/** A client's connection condition from the decoded license, under the Site model. */
	ConditionConcurrentConnections siteClient(LicenseInformation info, String reserve) throws Exception {
		// Takes the condition from info so the parameters land on the object that validateOne
		// evaluates.
		ConditionConcurrentConnections connections = info.getCondition(ConditionConcurrentConnections.class);
		connections.setParameter(ConditionBase.ParameterLicenseModel, "Site");
		connections.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, reserve);
		return connections;
	}

	@Test
	void servesTheLicenseItWasStartedWith() throws Exception {
		int port = freePort();
		// main creates the registry and binds the host, then returns while the RMI runtime keeps
		// serving.
		ServiceHostImpl.main(new String[] { licenseFile.getPath(), Integer.toString(port) });
		ServiceHost host = (ServiceHost) LocateRegistry.getRegistry("127.0.0.1", port).lookup(ServiceHost.class.getName());

		assertEquals("ACME", host.getLicenseInformation().getLicensee());
		assertEquals("2", host.getLicenseInformation().getCondition(ConditionConcurrentConnections.class).getProperty(ConditionConcurrentConnections.PropertyMaxConnections));
		// The five conditions that describe put into the license.
		assertEquals(5, host.getLicenseInformation().getConditionsSet().size());
		// The server hands out exactly the bytes of the loaded file.
		assertArrayEquals(Files.readAllBytes(licenseFile.toPath()), host.getLicense().getStream().readAllBytes());
		assertEquals(0, host.getCurrentConnectionsService().getCurrentConnections());

		// One Base64 character is changed, so the signature or digest no longer verifies.
		File changed = LicenseFixtures.saveChanged(license, dir.resolve("changed.lic").toFile());
		int changedPort = freePort();
		// The failure comes from the constructor's decode, which runs before main creates a
		// registry.
		assertThrows(LicenseValidatorException.class, () -> ServiceHostImpl.main(new String[] { changed.getPath(), Integer.toString(changedPort) }));
		// list() on a port with no registry throws ConnectException, which shows that nothing was
		// left bound.
		assertThrows(ConnectException.class, () -> LocateRegistry.getRegistry("127.0.0.1", changedPort).list());
	}

	@Test
	void siteClientReservesAndReleasesOnTheServer() throws Exception {
		CurrentConnectionsRemote server = serve(new ServiceHostImpl(license)).getCurrentConnectionsService();
		LicenseInformation info = validator.getLicenseInformation(license, LicenseTypeFactory.create());
		ConditionConcurrentConnections client = siteClient(info, "1");

		// With reserve "1", each call adds one connection on the server; two calls fill the limit
		// of 2.
		assertTrue(validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getOutcome());
		assertTrue(validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getOutcome());
		// The third call returns a failed result rather than throwing.
		ConditionEvaluationResult third = validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getResults().get(ConditionConcurrentConnections.ConditionId);
		assertFalse(third.getOutcome());
		assertEquals(refused, third.getMessage());
		// The client keeps its own holding in ParameterCurrentConnections. Here it equals the
		// server's count because no other machine is connected.
		assertEquals("2", client.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));
		assertEquals(2, server.getCurrentConnections());

		// Reserve "0" makes each validateOne release one connection, so the count goes from 2 to
		// 1.
		client.setParameter(ConditionConcurrentConnections.ParameterReserveConnection, "0");
		assertTrue(validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getOutcome());
		assertEquals("1", client.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));
		assertEquals(1, server.getCurrentConnections());

		// releasing more than it holds stops at zero
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// The count goes from 1 to 0 on this call, and the next call stays at 0 and still
			// passes. The preemptive timeout fails the test if a release at zero blocks instead of
			// returning.
			assertTrue(validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getOutcome());
			assertTrue(validator.validateOne(info, ConditionConcurrentConnections.ConditionId).getOutcome());
		});
		assertEquals("0", client.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));
		assertEquals(0, server.getCurrentConnections());
	}

	@Test
	void siteClientWithoutARegistryCannotConnect() throws Exception {
		// A free port with nothing bound to it, so the lookup cannot succeed.
		ServiceHost.Connector.setConnection("127.0.0.1", freePort(), null);
		LicenseInformation info = validator.getLicenseInformation(license, LicenseTypeFactory.create());
		ConditionConcurrentConnections client = siteClient(info, "1");

		LicenseValidatorException e = assertThrows(LicenseValidatorException.class, () -> validator.validateOne(info, ConditionConcurrentConnections.ConditionId));
		// The condition's own exception sits two causes below the thrown
		// LicenseValidatorException.
		LicenseValidatorConditionException cause = assertInstanceOf(LicenseValidatorConditionException.class, e.getCause().getCause());
		assertEquals("Validation failed: An error ocurred while connecting to the remote instance.", cause.getMessage());
		// A failed connect leaves the client's count unchanged at 0.
		assertEquals("0", client.getParameter(ConditionConcurrentConnections.ParameterCurrentConnections));
	}

	@Test
	void machinesShareOneLimit() throws Exception {
		CurrentConnectionsRemote server = serve(new ServiceHostImpl(license)).getCurrentConnectionsService();
		// One service per machine id; "a" and "b" each keep their own count while drawing on the
		// server's limit of 2.
		MaximumConnectionsRemote a = server.getMaximumConnectionsService("a", null);
		MaximumConnectionsRemote b = server.getMaximumConnectionsService("b", null);

		assertTrue(a.reserveConnection().getOutcome());
		assertTrue(a.reserveConnection().getOutcome());
		// b holds nothing yet is refused, because a's two connections fill the shared limit.
		ConditionEvaluationResult third = b.reserveConnection();
		assertFalse(third.getOutcome());
		assertEquals(refused, third.getMessage());
		assertEquals(0, b.getCurrentConnections());
		assertEquals(2, server.getCurrentConnections());

		MaximumConnectionsRemote againA = server.getMaximumConnectionsService("a", null);
		// Asking again for "a" returns a service equal to the first, so repeated requests from one
		// machine share its count.
		assertEquals(a, againA);
		assertTrue(againA.releaseConnection().getOutcome());
		assertEquals(1, a.getCurrentConnections());
		// After a released one, b's reservation fits: 1 + 1 = 2.
		assertTrue(b.reserveConnection().getOutcome());
		assertEquals(2, server.getCurrentConnections());
	}

	@Test
	void unreferencedMachineGivesItsConnectionsBack() throws Exception {
		// Keeps the host object itself, not only the stub, so the test can reach the server-side
		// service directly.
		ServiceHostImpl host = new ServiceHostImpl(license);
		CurrentConnectionsRemote server = serve(host).getCurrentConnectionsService();
		MaximumConnectionsRemote c = server.getMaximumConnectionsService("c", null);
		assertTrue(c.reserveConnection().getOutcome());
		assertTrue(c.reserveConnection().getOutcome());
		assertEquals(2, server.getCurrentConnections());

		// what the RMI runtime does once no client holds machine c's service
		((Unreferenced) host.getCurrentConnectionsService().getMaximumConnectionsService("c", null)).unreferenced();
		// unreferenced gave back both of c's connections: the server count goes from 2 to 0.
		assertEquals(0, server.getCurrentConnections());
		assertEquals(0, server.getMaximumConnectionsService("c", null).getCurrentConnections());
		// A new machine "d" can reserve, so the freed capacity is usable again.
		assertTrue(server.getMaximumConnectionsService("d", null).reserveConnection().getOutcome());
	}
}
