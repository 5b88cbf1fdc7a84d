/*
 * Serialises maps and lists, nested to any depth, into UTF-8 JSON text ending in CRLF, and parses
 * JSON response text back into HashMaps and ArrayLists. Requests go through getJSONObject and
 * getJsonArray, which call each other for nested values. Responses go through json2Map and
 * jsonArray2List in the same way.
 */
package com.sv.gzaccess.access.parser;

import com.sv.gzaccess.access.EntityParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONEntityParser implements EntityParser{
	
	/**
	 * When true, byteArray2Response prints every decoded response text to standard output.
	 */
	private boolean isDebug;
	
	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * A Map becomes a JSON object and a List a JSON array, each followed by CR and LF; any other
	 * type, null included, yields an empty byte array.
	 */
	public byte[] request2ByteArray(Object request) throws Exception {
		byte[] data = new byte[0];
		if (request instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) request;
			JSONObject jsonObject = getJSONObject(map);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byteStream.write(jsonObject.toString().getBytes("UTF-8"));
			byteStream.write('\r');
			byteStream.write('\n');
			byteStream.flush();
			data = byteStream.toByteArray();
		} else if (request instanceof List) {
			List<Object> listMap = (List<Object>) request;
			JSONArray jsonArray = getJsonArray(listMap);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byteStream.write(jsonArray.toString().getBytes("UTF-8"));
			byteStream.write('\r');
			byteStream.write('\n');
			byteStream.flush();
			data = byteStream.toByteArray();
		}
		return data;
	}

	public JSONArray getJsonArray(List<Object> listMap) {
		JSONArray jsonArray = new JSONArray();
		if (listMap != null) {
			for (Object obj : listMap) {
				if (obj instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) obj;
					jsonArray.put(getJSONObject(map));
				} else {
					jsonArray.put(obj);
				}
			}
			return jsonArray;
		}
		return jsonArray;
	}

	/**
	 * Nested lists and maps are converted recursively, and other values are put as they are. An
	 * exception from put ends the loop, and the keys added before it are kept. A null map gives an
	 * empty object.
	 */
	public JSONObject getJSONObject(Map<String, Object> map) {
		JSONObject jSONObject;
		if (map == null) {
			jSONObject = new JSONObject();
		} else {
			jSONObject = new JSONObject();
			try {
				Set<String> set = map.keySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					String key = (String) iter.next();
					Object value = map.get(key);
					if (value instanceof List) {
						List<Object> list = (List<Object>) value;
						jSONObject.put(key, getJsonArray(list));
					} else if (value instanceof Map) {
						Map<String, Object> maps = (Map<String, Object>) value;
						jSONObject.put(key, getJSONObject(maps));
					} else {
						jSONObject.put(key, value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jSONObject;
	}
	
	@Override
	public Object byteArray2Response(byte[] byteResponse) throws Exception {
		String str = new String(byteResponse);
		if (isDebug) {
			System.out.println("isDebug str = " + str);
		}
		Object responseObj;
		try {
			JSONObject jsonObject = new JSONObject(str);
			responseObj = json2Map(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				JSONArray jsonArray = new JSONArray(str);
				responseObj = jsonArray2List(jsonArray);
			} catch (Exception e2) {
				e2.printStackTrace();
				responseObj = new JSONObject();
			}
		}
		return responseObj;
	}
	
	public List<Object> jsonArray2List(JSONArray jsonArray) throws JSONException{
		List<Object> listMap = new ArrayList<Object>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			Object object = jsonArray.get(i);
			if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				listMap.add(json2Map(json));
			} else {
				listMap.add(object);
			}
		}
		return listMap;
	}

	/**
	 * A null object gives null. Nested objects and arrays become maps and lists, and any other
	 * value, JSONObject.NULL included, is stored unchanged.
	 */
	public Map<String, Object> json2Map(JSONObject jsonObject)
			throws JSONException {
		Map<String, Object> map;
		if (jsonObject == null) {
			map = null;
		} else {
			map = new HashMap<String, Object>();
			for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
				String key = it.next();
				Object obj = jsonObject.get(key);
				if (obj instanceof JSONObject) {
					JSONObject json = (JSONObject) obj;
					map.put(key, json2Map(json));
				} else if (obj instanceof JSONArray) {
					JSONArray json = (JSONArray) obj;
					map.put(key, jsonArray2List(json));
				} else {
					map.put(key, obj);
				}
			}
		}
		return map;
	}
}
