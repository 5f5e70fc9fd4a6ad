/*
 * Adds network requests to the list tab. Each requestData overload ends in the four-argument one,
 * which posts through HttpManager with this fragment as the listener and relays every result to
 * the callback it stored. The two shorter overloads use the ONLY_NET policy; with the cache flag
 * set, getDataFromCache() runs first and a true result skips the request.
 */
package com.galnovex.chaoke.base.esn;

import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.netlibrary.HttpParam;

import java.util.Map;

public abstract class TabFragment extends TabViewFragment implements IHttpNewCallback {

	private IHttpNewCallback callback;

	private void requestData(String url, Map<String, String> data,
			IHttpNewCallback callback) {
		requestData(false, url, data, HttpManager.RequestPolicy.ONLY_NET, callback);
	}

	private void requestData(boolean isUserCache, String url,
			Map<String, String> data, IHttpNewCallback callback) {
		requestData(isUserCache, url, data, HttpManager.RequestPolicy.ONLY_NET,
				callback);
	}

	private void requestData(boolean isUserCache, String url,
			Map<String, String> data, HttpManager.RequestPolicy policy,
			IHttpNewCallback callback) {
		if (isUserCache) {
			boolean isHasCache = getDataFromCache();
			if (!isHasCache) {
				requestData(url, data, policy, callback);
			}
		} else {
			requestData(url, data, policy, callback);
		}
	}

	private void requestData(String url, Map<String, String> data, HttpManager.RequestPolicy policy,
			IHttpNewCallback callback) {
		// Only one callback is kept, so a newer request replaces it and any later result of an
		// earlier request reaches the newer callback.
		this.callback = callback;
		HttpParam httpParam =  new HttpParam(url, data, null);
		HttpManager.doPostAsync(httpParam, policy, this);
		
	}

	@Override
	public void onSuccess(HttpResult result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

	@Override
	public void onError(HttpExceptionResult result) {
		if (callback != null) {
			callback.onError(result);
		}
	}

	@Override
	public void onStartRequest() {
		if (callback != null) {
			callback.onStartRequest();
		}
	}
}
