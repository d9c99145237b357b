package com.renvabex.webplex.adcls.host;

import com.renvabex.webplex.adcls.host.contract.CurrentConnectionsRemote;
import com.renvabex.webplex.adcls.host.contract.ServiceHost;
import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseDefault;
import com.renvabex.webplex.adcls.license.LicenseInformation;
import com.renvabex.webplex.adcls.license.LicenseTypeFactory;
import com.renvabex.webplex.adcls.validator.ConditionBase;
import com.renvabex.webplex.adcls.validator.ConditionConcurrentConnections;
import com.renvabex.webplex.adcls.validator.LicenseValidatorFactory;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * License server of the Site model: serves one license and counts the connections of all machines
 * against its MaximumConnections. Clients find it in the RMI registry under ServiceHost's class name
 * (see ServiceHost.Connector).
 */
public class ServiceHostImpl extends java.rmi.server.UnicastRemoteObject implements ServiceHost {
	private static final long serialVersionUID = -2268373468105440522L;
	private License license;
	private LicenseInformation licenseInformation;
	private CurrentConnectionsRemoteImpl currentConnections;

	/**
	 * Decodes the license, which fails unless its signature and digest verify, and sets the shared
	 * counter from its ConditionConcurrentConnections and its license model.
	 */
	public ServiceHostImpl(License license) throws Exception {
		// Decoded before the constructor below exports this object, so a bad license leaves nothing running.
		this(license, LicenseValidatorFactory.create().getLicenseInformation(license, LicenseTypeFactory.create()));
	}

	private ServiceHostImpl(License license, LicenseInformation licenseInformation) throws Exception {
		super();
		this.license = license;
		this.licenseInformation = licenseInformation;
		currentConnections = new CurrentConnectionsRemoteImpl();
		currentConnections.setProperty(ConditionConcurrentConnections.PropertyMaxConnections,
				licenseInformation.getCondition(ConditionConcurrentConnections.class).getProperty(ConditionConcurrentConnections.PropertyMaxConnections));
		currentConnections.setParameter(ConditionBase.ParameterLicenseModel, licenseInformation.getLicenseType().getLicenseModel().toString());
		// Counted here, not on yet another server.
		currentConnections.setParameter(ConditionConcurrentConnections.ParameterRemoteInstance, "true");
	}

	public License getLicense() throws RemoteException {
		return license;
	}

	public LicenseInformation getLicenseInformation() throws RemoteException {
		return licenseInformation;
	}

	public CurrentConnectionsRemote getCurrentConnectionsService() throws RemoteException {
		return currentConnections;
	}

	/**
	 * Arguments: the license file and the port of the RMI registry that this starts. The RMI
	 * runtime keeps running while the host stays bound.
	 */
	public static void main(String[] args) throws Exception {
		License license = new LicenseDefault();
		license.load(args[0]);
		ServiceHostImpl host = new ServiceHostImpl(license);
		int port = Integer.parseInt(args[1]);
		Registry registry = LocateRegistry.createRegistry(port);
		registry.bind(ServiceHost.class.getName(), host);
		System.out.println("License server for " + args[0] + " serves " + ServiceHost.class.getName() + " on port " + port);
	}
}
