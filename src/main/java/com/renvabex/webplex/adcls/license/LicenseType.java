/*
 * Serializable pair of an implementation ID and a license model (Single, Site or Generator); both
 * can be changed after construction.
 */
package com.renvabex.webplex.adcls.license;

import java.io.Serializable;

public class LicenseType implements Serializable {
	
	public enum LicenseModel
	{
		Single,
		Site,
		Generator
	};
	private static final long serialVersionUID = 58566923499570929L;
	
	protected String implId;
	protected LicenseModel model;
	
    /**
     * Accepts any ID or model, including null; the ID is checked only by LicenseTypeFactory.
     */
    public LicenseType(String implId , LicenseModel model) {
        this.implId = implId;
        this.model = model;
    }
    
    public String getImplementationId() {
		return implId;
	}

	public void setImplementationId(String implId) {
		this.implId = implId;
	}
	
	public void setLicenseModel(LicenseModel model)
	{
		this.model = model;
	}
	public LicenseModel getLicenseModel()
	{
		return model;
	}
}
