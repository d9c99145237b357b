/*
 * Checks that this machine's generator id appears in the license's pipe-separated GeneratorId
 * property. The current id and an optional old id are computed once in the static initializer and
 * shared by every instance. validate splits the property on the pipe character and passes as soon
 * as either id equals an entry; otherwise it fails with a message that names the current id.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.util.StringTokenizer;

public class ConditionGeneratorId extends ConditionBase {
	private static final long serialVersionUID = -1533907519094522302L;
	
	/**
	 * Constructor
	 */
	public ConditionGeneratorId() {
		super(ConditionId,new String[]{PropertyGeneratorId},null);
	}
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException {
		if (getProperty(PropertyGeneratorId) == null) {
			throw new LicenseValidatorConditionException("One or more required properties are null.");
		} 
    
		ConditionEvaluationResult evalRes = new ConditionEvaluationResult();
    
		boolean isValid = false;
		// StringTokenizer skips empty tokens, so "a||b" yields only "a" and "b"; for example,
		// "x|y" passes when the current id is "y".
		StringTokenizer stk = new StringTokenizer(getProperty(PropertyGeneratorId), "|");
		while (stk.hasMoreTokens()) {
			String allowedGeneratorId = stk.nextToken();
			if (GeneratorId.equals(allowedGeneratorId) == true) {
				isValid = true;
				break;
			}
			// The old id is checked only when it could be obtained; a null old id never matches.
			if (oldGeneratorId != null && oldGeneratorId.equals(allowedGeneratorId) == true) {
				isValid = true;
				break;
			}
		}
		if (isValid == true) {
			evalRes.setOutcome(true);
		}
		else{
			evalRes.setOutcome(false);
			evalRes.setMessage("Validation failed: Generator ID " + GeneratorId + " not allowed.");
		}
      
		return evalRes;
	}
	
	protected static final String GeneratorId;
	protected static String oldGeneratorId;
	
	static {
		// Computed once at class load and shared by all instances.
		GeneratorId = MachineIdUtil.getGeneratorId();
      
		String tmp = null;
		// A failure to look up the old id is swallowed and leaves it null, so class loading still
		// succeeds and only the current id can match.
		try {
			tmp = MachineIdUtil.getOldGeneratorId();
		}
		catch(Exception e) {
			tmp = null;
		}
		oldGeneratorId = tmp; 
	}

	public static final String ConditionId = "ConditionGeneratorId";
	public static final String PropertyGeneratorId = "GeneratorId";
}
