/*
 * Observable base for network accesses: it accumulates the request map and delivers a result to
 * observers, while subclasses implement execute.
 */
package com.sv.gzaccess.access.net;

import com.sv.gzaccess.access.Access;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public abstract class NetAccess extends Observable implements Access {
	
	public static final String METHOD = "method";
	public static final String CONTENT_TYPE = "content_type";
	public static enum Method {
		GET, POST
	};
	
	public static enum ContentType {
		JSON, FORM
	};
	
	protected Map<String, Object> mRequestMap = new HashMap<String, Object>();

	@Override
	public void setRequestMap(Map<String, Object> reqMap) {
		// putAll merges, so keys from an earlier call stay unless the new map replaces them.
		this.mRequestMap.putAll(reqMap);
	}
	
	@Override
	public void postResult(Object response) {
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(response);
	}

	@Override
	public Access cloneAccess() {
		Access access = null;
		try {
			access = (Access) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return access;
	}


}
