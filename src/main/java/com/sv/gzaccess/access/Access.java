/*
 * Contract for one request executor: callers fill a request map keyed by the constants below and
 * call execute, and registered observers receive whatever postResult is given as the outcome.
 */
package com.sv.gzaccess.access;

import java.util.Map;
import java.util.Observer;

public interface Access extends Cloneable {

	public static final String URL = "access_url";
	public static final String HEADERNAME = "header_name";
	public static final String HEADERVALUE = "header_value";
	public static final String PARAM__NAME = "param_name";
	public static final String PARAM_BODY = "param_body";

	public void setRequestMap(Map<String, Object> reqMap);

	public void execute();
	
	public void postResult(Object response);

	public void addObserver(Observer observer);

	public void deleteObservers();

	public Access cloneAccess();
}
