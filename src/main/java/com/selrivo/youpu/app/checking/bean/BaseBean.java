/*
 * Serves as the base for request beans. Each subclass supplies its parameters through getParam,
 * and getRequestData wraps them with a method name into one JSON string.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseBean implements Serializable {

	public abstract JSONObject getParam();

	/**
	 * Builds {"serverid":{"method":method},"param":getParam()} and returns its text. Any
	 * exception, including one thrown inside a subclass's getParam, is printed and turned into a
	 * null return, so callers must check for null.
	 */
	public String getRequestData(String method) {
		try {
			JSONObject jsonObject = new JSONObject();

			JSONObject sermerId = new JSONObject();
			sermerId.put("method", method);
			jsonObject.put("serverid", sermerId);

			jsonObject.put("param", getParam());
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
