package com.galnovex.uap.um.service;

import org.json.JSONObject;

public interface ServiceCallback {
	void error(String arg0, String arg1);

	void execute(JSONObject arg0);
}
