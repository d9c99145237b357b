/*
 * Holds one implementation id string, stored by the constructor through the protected setter and
 * readable only from subclasses and the same package.
 */
package com.renvabex.webplex.adcls.manager;

public class LicenseProviderDescriptor {

	/**
	 * Constructor
	 */
	public LicenseProviderDescriptor(String implId) {
		super();
		setImplementationId(implId);
	}

	
	protected void setImplementationId(String id) {
		m_implementationId = id;
	}
	
	protected String getImplementationId() {
		return m_implementationId;
	}
	
	private String m_implementationId;
}
