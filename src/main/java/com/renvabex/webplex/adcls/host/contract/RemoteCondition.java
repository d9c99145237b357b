/*
 * Marker interface for remote condition services; it declares no methods.
 */
package com.renvabex.webplex.adcls.host.contract;

import java.rmi.Remote;

public interface RemoteCondition extends Remote {

}
