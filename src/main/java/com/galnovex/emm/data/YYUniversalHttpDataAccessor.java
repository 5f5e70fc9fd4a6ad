package com.galnovex.emm.data;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The EMM data accessor over HTTP (xUtils): parameters go as form fields (files as parts), the
 * response body is handed on as JSON ("" as {}).
 */
public class YYUniversalHttpDataAccessor extends YYUniversalDataAccessor {
	private int timeoutSeconds = 0;

	protected YYUniversalHttpDataAccessor(Context context, String url) {
		super(context, url);
	}

	public static YYUniversalHttpDataAccessor getInstance(Context context, String url) {
		return new YYUniversalHttpDataAccessor(context, url);
	}

	/** Connect timeout in seconds for the next requests. */
	public void setTimeout(Integer seconds) {
		timeoutSeconds = seconds == null ? 0 : seconds;
	}

	private RequestParams params(Map<String, ?> values) {
		RequestParams params = new RequestParams(url == null ? "" : url);
		if (timeoutSeconds > 0) {
			params.setConnectTimeout(timeoutSeconds * 1000);
		}
		if (url != null && url.startsWith("https")) {
			SSLContext ssl = SSLSocketFactoryY.getSSLContext();
			if (ssl != null) {
				params.setSslSocketFactory(ssl.getSocketFactory());
			}
		}
		if (values != null) {
			for (Map.Entry<String, ?> e : values.entrySet()) {
				Object v = e.getValue();
				if (v instanceof File) {
					params.addBodyParameter(e.getKey(), (File) v);
				} else if (v != null) {
					params.addBodyParameter(e.getKey(), String.valueOf(v));
				}
			}
		}
		return params;
	}

	@Override
	public void post(Map<String, ?> values, YYUDACallback callback) {
		x.http().post(params(values), new JsonResult(callback));
	}

	@Override
	public void get(Map<String, ?> values, YYUDACallback callback) {
		RequestParams params = params(null);
		if (values != null) {
			for (Map.Entry<String, ?> e : values.entrySet()) {
				if (e.getValue() != null) params.addQueryStringParameter(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		x.http().get(params, new JsonResult(callback));
	}

	/** Multipart upload: headers as request headers, params (strings and files) as parts. */
	public void upload(HashMap<String, Object> headers, HashMap<String, Object> values, YYUDACallback callback) {
		RequestParams params = params(values);
		params.setMultipart(true);
		if (headers != null) {
			for (Map.Entry<String, Object> e : headers.entrySet()) {
				params.addHeader(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		x.http().post(params, new JsonResult(callback));
	}

	/** Downloads to params' save path, reporting every step to callback. */
	public void downloadGet(RequestParams params, final YYDownloadWholeCallback callback) {
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
				callback.onWaiting();
			}

			@Override
			public void onStarted() {
				callback.onStarted();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				callback.onLoading(total, current, isDownloading);
			}

			@Override
			public void onSuccess(File result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				callback.onError(ex == null ? "下载失败" : String.valueOf(ex.getMessage()));
			}

			@Override
			public void onCancelled(CancelledException cex) {
				callback.onCancelled(cex);
			}

			@Override
			public void onFinished() {
				callback.onFinished();
			}
		});
	}

	private static class JsonResult implements Callback.CommonCallback<String> {
		private final YYUDACallback callback;

		JsonResult(YYUDACallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(String result) {
			try {
				callback.onResult(result == null || result.length() == 0 ? new JSONObject() : new JSONObject(result));
			} catch (JSONException e) {
				callback.onError("服务器连接异常");
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			callback.onError(ex != null ? String.valueOf(ex.getMessage()) : "服务器连接失败");
		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	}
}
