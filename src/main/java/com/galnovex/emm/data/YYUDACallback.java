package com.galnovex.emm.data;

import org.json.JSONObject;

public interface YYUDACallback {
	void onError(String arg0);

	void onResult(JSONObject arg0);
}
