/*
 * RMI callback passed by a client machine, letting the host read its name and description and
 * query or switch its online state.
 */
package com.renvabex.webplex.adcls.host.contract;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MachineControl extends Remote
{
	String getName() throws RemoteException;
	String getDescription() throws RemoteException;

	boolean isOnline() throws RemoteException;
	void setOnline(boolean enable) throws RemoteException;
}
