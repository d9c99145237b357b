package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.common.VersionUtil;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

public class ConditionVersion extends ConditionBase {
	private static final long serialVersionUID = 8071938216250066786L;
	
	/**
	 * The loader is stored per thread, so it only affects validations on the calling thread.
	 */
	public static void setClassLoader(ClassLoader cl){
		ConditionVersion.s_loader.set(cl);
	}
	
	/**
	 * Constructor
	 */
	public ConditionVersion() {
		super(ConditionId,new String[]{propertyVersion},null);
	}
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException {
		ConditionEvaluationResult	evalRes = new ConditionEvaluationResult();
    
		String versionRegex = getProperty(propertyVersion);
		if (versionRegex == null) {
			throw new LicenseValidatorConditionException("One or more required properties are null.");
		} 

		// If a thread validates without a loader set, this class's loader is used and then kept
		// for that thread.
		if(s_loader.get() == null){
			s_loader.set(ConditionVersion.class.getClassLoader());
		}
		String version = VersionUtil.getWebClientVersion(s_loader.get());
		// The Version property is a regular expression, and it must match the whole version
		// string, not just part of it.
		if (version.matches(versionRegex)) {
			evalRes.setOutcome(true);
		}
		else{
			evalRes.setOutcome(false);
			evalRes.setMessage("Validation failed: WebClient-" + version + " not allowed.");
		}
  
		return evalRes;
	}
		
	public static final String ConditionId = "ConditionVersion";
	public static final String propertyVersion = "Version";

    private static ThreadLocal<ClassLoader> s_loader = new ThreadLocal<ClassLoader>();
}
