/*
 * RMI contract for reading the shared connection count and obtaining a per-machine reserve and
 * release service.
 */
package com.renvabex.webplex.adcls.host.contract;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CurrentConnectionsRemote extends Remote {
	public int getCurrentConnections() throws RemoteException;
	public MaximumConnectionsRemote getMaximumConnectionsService(String machineId, MachineControl machineControl) throws RemoteException;
}
