package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.host.contract.MaximumConnectionsRemote;
import com.renvabex.webplex.adcls.host.contract.ServiceHost;
import com.renvabex.webplex.adcls.license.LicenseType;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Counts concurrent connections against MaximumConnections. A child instance passes each reserve
 * or release on to its parent, which enforces the limit. Under the Site model the local count is
 * kept in step with a remote counter.
 */
public class ConditionConcurrentConnections extends ConditionBase {
	private static final long serialVersionUID = -8011037605956978164L;
	private static Logger s_log = Logger.getLogger(ConditionConcurrentConnections.class);
    
	/**
	 * Constructor
	 */
	public ConditionConcurrentConnections() {
		super(ConditionId,new String[]{PropertyMaxConnections},new String[]{ParameterReserveConnection,ParameterLicenseModel,ParameterRemoteInstance});
	}
	
	/**
	 * Returns the value of a specified parameter belonging to the condition.
	 * <p>
	 * The data returned from these parameters typically come from external
	 * components to parametrize the condition evaluation.
	 * </p>
	 * 
	 * @return Returns an object that contains parameters needed for various 
	 *         conditions. The data returned from these parameters typically come from external
	 *         components to parametrize the condition evaluation.
	 */
	public String getParameter(final String name) throws LicenseValidatorConditionException {
		// CurrentConnections is never stored in the map; it is read from the live counter. Because
		// it is never declared, setParameter with that name throws.
		if (name.equals(ParameterCurrentConnections)) {
			return Integer.toString(currentConnections);
		}
		return super.getParameter(name);
	}
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException {
		// A child needs no MaximumConnections of its own because its parent enforces the limit.
		if ((parentCond == null && getProperty(PropertyMaxConnections) == null)) {
			throw new LicenseValidatorConditionException("One or more required properties/parameters are null.");
		} 
    
		ConditionEvaluationResult evalRes = new ConditionEvaluationResult();
		// With no reserve request the condition passes and the count is left untouched.
		if (getParameter(ParameterReserveConnection) == null) {
			evalRes.setOutcome(true);
			return evalRes;
		}
		// 1 reserves one connection and 0 releases one. Any other number is rejected, and a
		// non-numeric value throws NumberFormatException.
		int reserveConnection = Integer.parseInt(getParameter(ParameterReserveConnection));
		if (reserveConnection != 0 && reserveConnection != 1) {
			throw new LicenseValidatorConditionException("The provided parameter contains an invalid value.");
		}
		// A child never compares against its own maximum, so the property is not read for it.
		int maxConnectionsVal = (parentCond != null) ? 0 : Integer.parseInt(getProperty(PropertyMaxConnections));
		// valueOf throws for a null or unknown model name, so LicenseModel must be set before any
		// reserve or release.
		LicenseType.LicenseModel licenseModel = LicenseType.LicenseModel.valueOf(this.getParameter(ParameterLicenseModel));
		boolean hasRemoteInstance = this.getParameter(ParameterRemoteInstance) != null ? true : false;
		// The Single model, or any instance given a RemoteInstance parameter, counts locally under
		// this object's lock.
		if (licenseModel == LicenseType.LicenseModel.Single || hasRemoteInstance) {
			synchronized (this) {
				if (reserveConnection == 1) {
					// The count is raised before the check, so every rejected reserve must lower
					// it again.
					currentConnections++;

					if (parentCond != null) {
						// The parent stays locked while its reserve parameter is set and
						// validated, so another child cannot change it in between.
						synchronized (parentCond) { 
							parentCond.setParameter(ParameterReserveConnection, "1");
							evalRes = parentCond.validate(); 
							if (! evalRes.getOutcome()) {
								currentConnections--;				// The parent cannot allow this additional connection - rollback;
							}
						}
					} 
					else if (currentConnections <= maxConnectionsVal) {
						evalRes.setOutcome(true);
					}
					else {
						currentConnections--;
						evalRes.setOutcome(false);
						evalRes.setMessage("Validation failed: number of connections exceeded.");
					}
				}
				else if (reserveConnection == 0) {
					// A release never takes the count below zero.
					if (currentConnections > 0) {
						currentConnections--;
					}
					if (parentCond != null) {
						synchronized (parentCond) { 
							parentCond.setParameter(ParameterReserveConnection, "0");
							evalRes = parentCond.validate(); 
							if (! evalRes.getOutcome()) {
								currentConnections++;				// The parent cannot release this connection - rollback;
							}
						}
					} 
					else if (currentConnections <= maxConnectionsVal) {
						evalRes.setOutcome(true);
					}
					else {
						evalRes.setOutcome(false);
						evalRes.setMessage("Validation failed: number of connections exceeded.");
					}
				}
			}
		}
		else if (licenseModel == LicenseType.LicenseModel.Site) { 
			try {
				synchronized (this) {
					// Saved so that a failed or refused remote sync restores the local count.
					int savedCurrentConnectionsValue = currentConnections;
					try {
						if (reserveConnection == 1) {
							currentConnections++;
						}
						else if (currentConnections > 0) {
							// As under the Single model, a release never takes the count below zero.
							currentConnections--;
						}

						// If the first attempt fails, the cached host is dropped and the
						// connection is tried once more, so a stale remote handle gets looked up
						// again.
						try {
							establishRemoteConnection();
							evalRes = syncConnectionCountWithRemote(ConditionEvaluationResult.s_GOOD);
						}
						catch (Throwable e) {; // Try for second time
							svcHost = null;
							establishRemoteConnection();
							evalRes = syncConnectionCountWithRemote(ConditionEvaluationResult.s_GOOD);
						}
					}
					finally {
						// On success the local count is overwritten with the remote count, so the
						// remote value wins.
						if (evalRes.getOutcome()) {
							currentConnections = remoteCondition.getCurrentConnections();
						}
						else {
							currentConnections = savedCurrentConnectionsValue;
						}
					}
				}
			}
			catch (Throwable e) {
				// Clearing the host forces a fresh lookup on the next call.
				svcHost = null;
				throw new LicenseValidatorConditionException("Validation failed: An error ocurred while connecting to the remote instance.",e);
			}
		}
        else {
			throw new LicenseValidatorConditionException("Invalid license model specified.");
        }

		return evalRes;
	}
	
	/** 
	 * Reserves or releases connections on the remote instance until its count matches the local one.
	 */
	public ConditionEvaluationResult syncConnectionCountWithRemote(ConditionEvaluationResult evalRes) throws RemoteException {
		// Returns null when no remote counter has been looked up.
		if (remoteCondition == null) {
			return null;
		}

		// Moves the remote count one step at a time until it equals the local count or the remote
		// refuses. For example, local 3 and remote 1 means two reserve calls.
		while (evalRes.getOutcome() && currentConnections > remoteCondition.getCurrentConnections()) {
			evalRes = remoteCondition.reserveConnection();
		}
		while (evalRes.getOutcome() && currentConnections < remoteCondition.getCurrentConnections()) {
			evalRes = remoteCondition.releaseConnection();
		}
		return evalRes;
	}
	
	/**
	 * Connects to the service host, if not yet connected, and looks up the remote connection counter.
	 */
	public void establishRemoteConnection() throws RemoteException, NotBoundException {
		// An existing host is reused; clearing svcHost forces a new lookup here.
		if (svcHost == null) {
			svcHost = ServiceHost.Connector.establishRemoteConnection();
			if (svcHost != null) {
				remoteCondition = svcHost.
														getCurrentConnectionsService().
														getMaximumConnectionsService(
																	MachineIdUtil.getMachineId(), 
																	ServiceHost.Connector.getMachineControl());
				
			}
		}
	}
	
	public void setParent(ConditionConcurrentConnections parentCond) {
		this.parentCond = parentCond;
	}
	
	public void closeDown() {
		// Hands this child's outstanding connections back to the parent by lowering the parent's
		// count directly, then sets its own count to zero.
		if (parentCond != null && currentConnections > 0) {
			s_log.info("Recovering " + currentConnections + " orphaned connections.");
			parentCond.currentConnections -= currentConnections;
			currentConnections = 0;
		}
	}
	
	protected MaximumConnectionsRemote remoteCondition;
	protected ServiceHost svcHost;
	protected int				currentConnections;

	protected String			remoteHost;
	protected int				remotePort;
	private ConditionConcurrentConnections parentCond; 

	public static final String	ConditionId = "ConditionConcurrentConnections";
	
	public static final String	PropertyMaxConnections = "MaximumConnections";
	
	public static final String	ParameterCurrentConnections = "CurrentConnections";
	public static final String	ParameterReserveConnection = "ReserveConnection";
	public static final String	ParameterRemoteInstance = "RemoteInstance";
}
