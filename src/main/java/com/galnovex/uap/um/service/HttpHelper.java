package com.galnovex.uap.um.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A blocking HTTP request: parameters go in the query (GET) or as a form body (POST); the answer
 * body (UTF-8) is handed to the callback, "" on a non-2xx status.
 */
public class HttpHelper {
	public enum HttpMethod {
		GET, POST
	}

	private static final int DEFAULT_TIMEOUT = 10000;

	public void connect(String url, HttpMethod method, HttpCallback callback) throws IOException {
		connect(url, null, method, DEFAULT_TIMEOUT, callback);
	}

	public void connect(String url, Map<String, String> params, HttpMethod method, int timeout, HttpCallback callback)
			throws IOException {
		String query = encode(params);
		String target = url;
		if (method == HttpMethod.GET && query.length() > 0) {
			target = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(query.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				callback.execute("");
				return;
			}
			callback.execute(read(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
