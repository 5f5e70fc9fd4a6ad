package com.galnovex.uap.um.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON object text as a map of its top-level values (as text).
 */
public class UMJSONParserUtils {

	public static HashMap<String, String> umGetMap(String json) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject obj = new JSONObject(json);
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.isNull(key) ? null : obj.get(key).toString());
		}
		return map;
	}
}
