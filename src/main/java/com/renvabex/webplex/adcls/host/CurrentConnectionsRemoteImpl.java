/*
 * Exposes a shared concurrent-connection condition over RMI and gives each calling machine its own
 * remote service object whose condition is a child of the shared one. getMaximumConnectionsService
 * creates or reuses one inner object per machine ID, refreshes its control callback and caller
 * host, and returns it. The caller then reserves or releases connections; each call sets a
 * parameter on the child condition and validates it. When RMI finds no client still referencing an
 * inner object, unreferenced closes its condition and removes it from the map, so the next request
 * for that ID builds a fresh one.
 */
package com.renvabex.webplex.adcls.host;

import com.renvabex.webplex.adcls.host.contract.CurrentConnectionsRemote;
import com.renvabex.webplex.adcls.host.contract.MachineControl;
import com.renvabex.webplex.adcls.host.contract.MaximumConnectionsRemote;
import com.renvabex.webplex.adcls.validator.ConditionConcurrentConnections;
import com.renvabex.webplex.adcls.validator.ConditionEvaluationResult;
import com.renvabex.webplex.adcls.validator.ConditionFactory;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.Unreferenced;
import java.util.HashMap;

public class CurrentConnectionsRemoteImpl extends java.rmi.server.UnicastRemoteObject implements CurrentConnectionsRemote {
	private static final long serialVersionUID = 3561492184750632308L;
	/**
	 * Maps each machine ID to its service object; an entry is removed only by that object's
	 * unreferenced.
	 */
	private HashMap<String, MaximumConnectionsRemoteImpl> m_activeClients = new HashMap<String, MaximumConnectionsRemoteImpl>();
	/**
	 * Parent condition for every per-machine child; each new child copies its LicenseModel and
	 * RemoteInstance values.
	 */
	protected ConditionConcurrentConnections condition;

	/**
	 * Any factory failure, including a failed cast, is rethrown as RemoteException so RMI callers
	 * see one exception type.
	 */
	protected CurrentConnectionsRemoteImpl() throws RemoteException {
		super();
		try {
			condition = (ConditionConcurrentConnections)ConditionFactory.createCondition("ConditionConcurrentConnections");
		} catch (Throwable e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * Not declared on the remote interface, so only host-side code can configure the parent
	 * condition through this method or setParameter.
	 */
	public void setProperty(String name, String value) throws LicenseValidatorConditionException
	{
		condition.setProperty(name, value);
	}
	
	public void setParameter(String name, String value) throws LicenseValidatorConditionException
	{
		condition.setParameter(name, value);
	}
	
	public int getCurrentConnections() throws RemoteException {
		
		try
		{
			// The count is stored as a string; a missing or non-numeric value raises
			// NumberFormatException, which becomes a RemoteException.
			return Integer.parseInt(condition.getParameter("CurrentConnections"));
		} catch (NumberFormatException e) {
			throw new RemoteException("Cannot get current connections", e);
		} catch (LicenseValidatorConditionException e) {
			throw new RemoteException("Cannot get current connections", e);
		}
	}
	
	public MaximumConnectionsRemote getMaximumConnectionsService(String machineID, MachineControl control) throws RemoteException
	{		
		// Reusing the entry means repeated calls for one ID share a single remote object and child
		// condition.
		if (!m_activeClients.containsKey(machineID))
		{
			m_activeClients.put(machineID, new MaximumConnectionsRemoteImpl(machineID, control));
		}
		
		MaximumConnectionsRemote output = m_activeClients.get(machineID);
		// A null control keeps the stored control and host unchanged; a non-null one replaces
		// both.
		if (control != null)
		{
			((MaximumConnectionsRemoteImpl)output).setMachineControl(control);
			// getClientHost only works while an RMI call is being dispatched; a direct local call
			// raises ServerNotActiveException.
			try {
				((MaximumConnectionsRemoteImpl)output).setMachineHost(java.rmi.server.RemoteServer.getClientHost());
			} catch (ServerNotActiveException e) {
				throw new java.rmi.RemoteException("ClientHost is not active", e);
			}
		}
		
		return output;		
	}
	
	/**
	 * Inner, non-static class, so it can read the outer condition when built and remove itself
	 * from the outer map.
	 */
	class MaximumConnectionsRemoteImpl extends java.rmi.server.UnicastRemoteObject implements MaximumConnectionsRemote, Unreferenced {
	private static final long serialVersionUID = 578824224220415586L;
		protected ConditionConcurrentConnections condition;
		private String machineId;
		private MachineControl machineControl;
		private String clientHost;
		
		protected MaximumConnectionsRemoteImpl(String machineID, MachineControl control) throws RemoteException {
			super();
			try {
				condition = (ConditionConcurrentConnections)ConditionFactory.createCondition("ConditionConcurrentConnections");
				// Set LicenseModel and RemoteInstance on the parent before the first service is
				// requested, since they are copied only here.
				condition.setParameter("LicenseModel", CurrentConnectionsRemoteImpl.this.condition.getParameter("LicenseModel"));
				condition.setParameter("RemoteInstance", CurrentConnectionsRemoteImpl.this.condition.getParameter("RemoteInstance"));
				condition.setParent(CurrentConnectionsRemoteImpl.this.condition);
				machineId = machineID;
				machineControl = control;
			} catch (Throwable e) {
				throw new RemoteException(e.getMessage(), e);
			}
		}

		public ConditionEvaluationResult reserveConnection() throws RemoteException {
			try
			{
				// "1" asks validate to reserve a connection; releaseConnection sends "0" through
				// the same validate path.
				condition.setParameter("ReserveConnection", "1");
				return condition.validate();
			} catch (LicenseValidatorConditionException e) {
				throw new RemoteException("Error ocurred while validating remotely.", e);
			}                        
		}
		
		public ConditionEvaluationResult releaseConnection() throws RemoteException {
			try
			{
				condition.setParameter("ReserveConnection", "0");
				return condition.validate();
			} catch (LicenseValidatorConditionException e) {
				throw new RemoteException("Error ocurred while validating remotely.", e);
			}                        
		}
		
		/**
		 * The RMI runtime calls this once no remote client holds a reference, including after a
		 * lease expires.
		 */
		public void unreferenced() {
			condition.closeDown();
			m_activeClients.remove(this.machineId);
			
		}
		
		public int getCurrentConnections() throws RemoteException {
			try
			{
				// Reads the count from this machine's child condition rather than from the parent.
				return Integer.parseInt(condition.getParameter("CurrentConnections"));
			} catch (NumberFormatException e) {
				throw new RemoteException("Cannot get current connections", e);
			} catch (LicenseValidatorConditionException e) {
				throw new RemoteException("Cannot get current connections", e);
			}
		}
		
		public MachineControl getMachineControl() throws RemoteException {
			return this.machineControl;
		}
		public void setMachineControl(MachineControl control)
		{
			this.machineControl = control;
		}

		public String getMachineHost() {
			return clientHost;
		}

		public void setMachineHost(String host) {
			clientHost = host;
		}
	}
}
