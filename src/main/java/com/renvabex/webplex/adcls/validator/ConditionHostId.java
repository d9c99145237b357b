package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.common.MachineIdUtil;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.util.StringTokenizer;

/**
 * Passes only when the local machine id equals one entry of the allowed list exactly.
 */
public class ConditionHostId extends ConditionBase {
	private static final long serialVersionUID = -334021341022118628L;

	/**
	 * Constructor
	 */
	public ConditionHostId() {
		super(ConditionId,new String[]{PropertyMachineId},null);
	}
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException {
		if (getProperty(PropertyMachineId) == null) {
			throw new LicenseValidatorConditionException("One or more required properties are null.");
		} 
    
		ConditionEvaluationResult evalRes = new ConditionEvaluationResult();
    
		boolean isValid = false;
		// The property holds allowed machine ids separated by '|', and empty tokens are skipped.
		StringTokenizer stk = new StringTokenizer(getProperty(PropertyMachineId), "|");
		while (stk.hasMoreTokens()) {
			if (MachineId.equals(stk.nextToken()) == true) {
				isValid = true;
				break;
			}
		}
		if (isValid == true) {
			evalRes.setOutcome(true);
		}
		else{
			evalRes.setOutcome(false);
			evalRes.setMessage("Validation failed: MachineId " + MachineId + " not allowed.");
		}
      
		return evalRes;
	}

	protected static final String MachineId;
	
	static {
		// Read once when the class loads, so every instance compares against the same machine id.
		MachineId = MachineIdUtil.getMachineId();
	}
	
	public static final String ConditionId = "ConditionHostId";
	public static final String PropertyMachineId = "MachineId";
}
