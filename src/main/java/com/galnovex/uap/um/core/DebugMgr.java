package com.galnovex.uap.um.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS debug entries of the process: every registered entry by id, the running ones, and the UI
 * metadata recorded while one runs.
 */
public class DebugMgr {
	private static final DebugMgr INSTANCE = new DebugMgr();

	private final JSONObject allDebugs = new JSONObject();
	private final JSONObject runningDebugs = new JSONObject();

	public static DebugMgr getInstance() {
		return INSTANCE;
	}

	public JSONObject getAllDebugs() {
		return allDebugs;
	}

	public JSONObject getRunningDebugs() {
		return runningDebugs;
	}

	/** Registers the call js under id (not running yet). */
	public void addDebug(String id, String js) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("js", js);
		entry.put("debugRunning", false);
		allDebugs.put(id, entry);
	}

	/** Records property = value of a control for every running entry. */
	public void addUIMetaData(String controlId, String property, String value) throws JSONException {
		for (java.util.Iterator<String> it = runningDebugs.keys(); it.hasNext();) {
				JSONObject entry = runningDebugs.getJSONObject(it.next());
				JSONObject meta = entry.optJSONObject("debug_UIMetaData");
				if (meta == null) {
					meta = new JSONObject();
					entry.put("debug_UIMetaData", meta);
				}
				JSONObject control = meta.optJSONObject(controlId);
				if (control == null) {
					control = new JSONObject();
					meta.put(controlId, control);
				}
				control.put(property, value);
		}
	}
}
