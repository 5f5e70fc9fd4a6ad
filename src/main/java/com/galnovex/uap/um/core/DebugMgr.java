package com.galnovex.uap.um.core;

import org.json.JSONObject;

public class DebugMgr {
	public static DebugMgr getInstance() {
		return null;
	}

	public JSONObject getAllDebugs() {
		return null;
	}

	public String getRunningDebugs() {
		return null;
	}
}
