/*
 * Per-machine RMI contract: reserve and release each return a license evaluation result, and the
 * remaining methods report the count, the machine's control callback and its calling host.
 */
package com.renvabex.webplex.adcls.host.contract;

import com.renvabex.webplex.adcls.validator.ConditionEvaluationResult;

import java.rmi.RemoteException;

public interface MaximumConnectionsRemote extends RemoteCondition {
	public ConditionEvaluationResult reserveConnection() throws RemoteException;
	public ConditionEvaluationResult releaseConnection() throws RemoteException;
	public int getCurrentConnections() throws RemoteException;
	
	public MachineControl getMachineControl() throws RemoteException;
	public String getMachineHost() throws RemoteException;
}
