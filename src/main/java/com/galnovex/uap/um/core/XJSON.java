package com.galnovex.uap.um.core;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONObject;

public class XJSON {
	private UMActivity cursorable;

	public void setValue(String arg0, String arg1) {
	}

	public void setValue(String arg0, Serializable arg1) {
	}

	public void setValue(String arg0, XJSON arg1) {
	}

	public void setCursorable(UMActivity arg0) {
		this.cursorable = arg0;
	}

	public String getValue(String arg0) {
		return null;
	}

	public void setValue(String arg0, Object arg1) {
	}

	public void setValue(String arg0, JSONObject arg1) {
	}

	public JSONArray getJSONArray(String arg0) {
		return null;
	}

	public void setValue(String arg0, JSONArray arg1) {
	}

	public String getString(String arg0) {
		return null;
	}
}
