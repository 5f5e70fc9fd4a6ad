package com.galnovex.uap.apm.data.xhttp;

import android.content.Context;

import java.util.HashMap;

/**
 * Base of the APM data accessors: a named requester that gets, posts and uploads parameter maps
 * and answers through {@link ApmUDACallback}. isHttp holds the scheme ("http" / "https").
 */
public abstract class ApmUniversalDataAccessor {
	protected final Context mContext;
	protected final String mRequesterName;
	protected String isHttp;

	public ApmUniversalDataAccessor(Context context, String requesterName, String isHttp) {
		this.mContext = context;
		this.mRequesterName = requesterName;
		this.isHttp = isHttp;
	}

	public abstract void setUrl(String url);

	public abstract void get(HashMap<String, ?> param, ApmUDACallback callback);

	public abstract void post(HashMap<String, ?> param, ApmUDACallback callback);

	public abstract void upload(HashMap<String, ?> param, ApmUDACallback callback);
}
