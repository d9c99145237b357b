/*
 * Checks that the current time lies between the license's StartDate and EndDate properties, which
 * are both stored as MM/dd/yyyy strings. Unless the SecondaryValidation parameter is set, validate
 * first calls DateTrackingUtil.validateAndUpdateTrackingFile and fails at once if that returns
 * false. The setters turn a millisecond value into a string of the same form, so the getters can
 * parse what the setters store.
 */
package com.renvabex.webplex.adcls.validator;

import com.renvabex.webplex.adcls.common.DateTrackingUtil;
import com.renvabex.webplex.adcls.validator.exception.LicenseValidatorConditionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConditionValidityPeriod extends ConditionBase {
	private static final long serialVersionUID = -1343797929452271060L;
	
	/**
	 * Constructor
	 */
	public ConditionValidityPeriod() {
		super(ConditionId,new String[]{PropertyStartDate,PropertyEndDate},null);
	}
	
	/**
	 * Validates the condition and returns a test result.
	 * 
	 * @return Returns an object that contains the outcome of the validation as well as other
	 *         information that can be used later for display purposes.
	 */
	public ConditionEvaluationResult validate() throws LicenseValidatorConditionException {
		ConditionEvaluationResult evalRes = new ConditionEvaluationResult();
		Boolean isValid = false;
    
		// Both dates must be set before validation; a missing one throws instead of giving a
		// failed result.
		if (getProperty(PropertyStartDate) == null || getProperty(PropertyEndDate) == null) {
			throw new LicenseValidatorConditionException("One or more required properties are null.");
		} 

		// Any non-null SecondaryValidation value skips the tracking-file step; the content of the
		// value is not inspected.
		if (getParameter(ParameterSecondaryValidaton) == null) {
			try {
				if (! DateTrackingUtil.validateAndUpdateTrackingFile() ) {
					evalRes.setMessage("Validation failed: Period expired.");
					evalRes.setOutcome(isValid);
					return evalRes;
				}
			}
			catch (Throwable e) {
				// Errors from the tracking step become condition exceptions instead of a failed
				// result.
				throw new LicenseValidatorConditionException(e);
			}
		}

		Date currentDate = new Date();
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = this.getStartDate();
			endDate = this.getEndDate();
		}
		catch (Throwable e) {
			throw new LicenseValidatorConditionException("An error ocurred while parsing the dates defined for the license.",e);
		}
		// Parsed dates are midnight at the start of the given day in the default time zone, so the
		// end bound holds only up to that midnight, and any later time on the end day fails.
		if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) {
			isValid = true;
		}
		else {
			isValid = false;
			// A time before the start reports the start date; otherwise the time must be after the
			// end, so the end date is reported.
			if (currentDate.compareTo(startDate) < 0) {
				evalRes.setMessage("License is not valid until " + startDate);
			}
			else {
				evalRes.setMessage("License is not valid after " + endDate);
			}
		}
		evalRes.setOutcome(isValid);

		return evalRes;
	}
	
	public Date getEndDate() throws ParseException, LicenseValidatorConditionException {
		// A new SimpleDateFormat is made on every call; it is lenient by default, so an
		// out-of-range month such as 13 rolls into the next year instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.parse(getProperty(PropertyEndDate));
	}
	
	public Date getStartDate() throws ParseException, LicenseValidatorConditionException {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		return sdf.parse(getProperty(PropertyStartDate));
	}
	
	public void setStartDate(double startDate) throws LicenseValidatorConditionException {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// The double is cast to whole milliseconds since the epoch and formatted in the default
		// time zone, which drops the time of day.
		String startDateStr = sdf.format(new Date((long)startDate));
		setProperty(PropertyStartDate,startDateStr);
	}
	
	public void  setEndDate(double endDate) throws LicenseValidatorConditionException {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String endDateStr = sdf.format(new Date((long)endDate));
		setProperty(PropertyEndDate,endDateStr);
	}
	
	public static final String ConditionId = "ConditionValidityPeriod";
	
	public static final String PropertyStartDate = "StartDate";
	public static final String PropertyEndDate = "EndDate";
}
