package com.galnovex.uap.apm.data.xhttp;

import org.json.JSONObject;

public interface ApmUDACallback {
	void onResult(JSONObject arg0);

	void onError(String arg0);
}
