/*
 * RMI contract of the license host, returning the license, its information and the
 * connection-count service. The static Connector finds the host in an RMI registry. Call
 * setConnection first: establishRemoteConnection then looks up the entry named by this interface's
 * fully qualified class name at the stored host and port. If setConnection was never called, it
 * returns null.
 */
package com.renvabex.webplex.adcls.host.contract;

import com.renvabex.webplex.adcls.license.License;
import com.renvabex.webplex.adcls.license.LicenseInformation;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public interface ServiceHost extends Remote {
	public License getLicense() throws RemoteException;
	public LicenseInformation getLicenseInformation() throws RemoteException;
	public CurrentConnectionsRemote getCurrentConnectionsService() throws RemoteException;
	
	public static class Connector
	{
		private String m_remoteHost;
		private int m_remotePort;
		/**
		 * Read only by getMachineControl; the registry lookup does not use it.
		 */
		private MachineControl m_machineControl;
		/**
		 * One setting per process; each setConnection call replaces host, port and control
		 * together.
		 */
		private static Connector s_connector;
		
		public static void setConnection(String remoteHost, int remotePort, MachineControl control)
		{
		    s_connector = new Connector();
		    s_connector.m_remoteHost = remoteHost;
		    s_connector.m_remotePort = remotePort;
		    s_connector.m_machineControl = control;
		}
		
		public static ServiceHost establishRemoteConnection() throws RemoteException, NotBoundException
		{
			if (ServiceHost.Connector.s_connector == null)
			{
				return null;
			}
			// getRegistry only builds a reference; lookup is the call that contacts the registry.
			return (ServiceHost)LocateRegistry.getRegistry(
			        ServiceHost.Connector.s_connector.m_remoteHost, 
			        ServiceHost.Connector.s_connector.m_remotePort).lookup(ServiceHost.class.getName());
		}
		
		public static MachineControl getMachineControl()
		{
		    return ServiceHost.Connector.s_connector.m_machineControl;
		}
	}
}
