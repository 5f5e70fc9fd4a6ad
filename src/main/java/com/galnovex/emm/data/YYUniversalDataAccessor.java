package com.galnovex.emm.data;

import android.content.Context;

import java.util.Map;

/**
 * Base of the EMM data accessors: a requester bound to one url that posts a parameter map and
 * answers through {@link YYUDACallback}.
 */
public abstract class YYUniversalDataAccessor {
	protected final Context mContext;
	protected String url;

	protected YYUniversalDataAccessor(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public abstract void post(Map<String, ?> params, YYUDACallback callback);

	public abstract void get(Map<String, ?> params, YYUDACallback callback);
}
