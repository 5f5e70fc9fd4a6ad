/*
 * Sends HTTP GET or POST requests through one shared Apache HttpClient and returns the response
 * body as UTF-8 bytes, either blocking through start or on a worker thread through
 * startAsynchronous. The request description and header map sit in static fields that are set
 * beforehand with setRequestData and setHeaderData. getRequest turns them into an HttpGet or
 * HttpPost. Each send first shuts down any existing client, so a new request aborts the one in
 * flight, and getHttpClient then lazily builds a fresh client using the instance timeout.
 */
package com.galnovex.uap.um.network;

import android.os.Handler;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 连接服务器接口
 * 
 */
public class UMServerProxy {

	/**
	 * These fields are static, so every caller of the singleton shares one request, one header set
	 * and one client, including calls from different threads.
	 */
	private static UMHttpRequest requestData = null; // 请求
	private static UMServerProxy http = null; // 单例模式
	private static HttpClient client = null; // http客户端
	private static UMHttpHeader headerData = null; // 头文件

	public enum HttpMethod {
		/**
		 * 请求方式
		 */
		GET, POST, DOWN
	}

	/**
	 * 连接的回调接口
	 *
	 */
	public interface HttpConnectionCallback {
		public void requestOK(byte[] responseInfo);

		public void requestError(HttpResponse response);
	}

	/**
	 * Timeout in milliseconds, used as both the connection and socket read timeout when a client
	 * is built. A change therefore affects only the next client created.
	 */
	private int timout = 90000; // 超时
	private int reconnCount = 3; // 重连次数

	private UMServerProxy() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance on first use.
	 */
	public static synchronized UMServerProxy getInstance() {
		if (null == http) {
			http = new UMServerProxy();
		}
		return http;
	}

	/**
	 * 获取请求相关参数
	 * 
	 * @return 请求参数
	 */
	public UMHttpRequest getRequestData() {
		return requestData;
	}

	/**
	 * 添加请求相关参数
	 * 
	 * @param requestData 请求参数
	 */
	public void setRequestData(UMHttpRequest requestData) {
		UMServerProxy.requestData = requestData;
	}

	/**
	 * 获取header相关参数
	 * 
	 * @return Header参数
	 */
	public UMHttpHeader getHeaderData() {
		return headerData;
	}

	/**
	 * 添加header相关参数
	 * 
	 * @param headerData header相关参数
	 */
	public void setHeaderData(UMHttpHeader headerData) {
		UMServerProxy.headerData = headerData;
	}

	/**
	 * 开始请求<br>
	 * 
	 */
	public byte[] start() {

		BufferedReader bufferedReader = null;
		byte result[] = null;
		try {
			// With no request data set, nothing is sent and null is returned.
			if (requestData != null) {
				// 取消可能正在进行的请求
				cancelCurrentRequest();
				HttpUriRequest request = getRequest();
				HttpResponse response = getHttpClient().execute(request);
				// Only status 200 produces a body; any other status leaves result null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuilder buffer = new StringBuilder();
					// readLine drops line terminators, so a multi-line body is joined without
					// separators; for example, "a\nb" becomes "ab". The reader decodes with the
					// platform default charset before the text is re-encoded as UTF-8.
					String line = bufferedReader.readLine();
					while (null != line) {
						buffer.append(line);
						line = bufferedReader.readLine();
					}
					try {
						if (null == headerData) {
							result = buffer.toString().getBytes("utf-8");
						} else {
							result = buffer.toString().getBytes("utf-8");							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			// Network and protocol failures are logged, which is silent while IS_DEBUG is off, and
			// the method then returns null.
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} finally {
			// Closing the reader also closes the entity stream. A failed close is ignored because
			// the result has already been built.
			if (null != bufferedReader) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}

        return result;
	}

	/**
	 * 异步请求
	 * 
	 * @param callback 回调
	 */
	public void startAsynchronous(final HttpConnectionCallback callback) {
		// The Handler belongs to the calling thread, which must have a Looper. The request runs on
		// its own thread, and the callback is posted back to the calling thread's looper.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader bufferedReader = null;
				byte result[] = null;
				try {
					// 取消可能正在进行的请求
					cancelCurrentRequest();
					HttpUriRequest request = getRequest();
					HttpResponse response = getHttpClient().execute(request);
					// On a non-200 status, requestError receives the raw response on the caller's
					// thread.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						StringBuilder buffer = new StringBuilder();
						String line = bufferedReader.readLine();
						while (null != line) {
							buffer.append(line);
							line = bufferedReader.readLine();
						}
						try {
							if (null == headerData) {
								result = buffer.toString().getBytes("utf-8");
							} else {

								result = buffer.toString().getBytes("utf-8");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (null != callback) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.requestError(response);
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("HttpConnectionUtil", e.getMessage(), e);
				} catch (IOException e) {
					Log.e("HttpConnectionUtil", e.getMessage(), e);
				} finally {
					if (null != bufferedReader) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
						}
					}
				}

				// This is posted after the try block whatever happened above. body is null when
				// the status was not 200 or the network call or read failed.
				if (null != callback) {
					final byte[] body = result;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.requestOK(body);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 取消当前请求
	 */
	public void cancelCurrentRequest() {
		// Shutting down the connection manager releases its connections, including one still in
		// use. Nulling the field makes getHttpClient build a new client on the next request.
		if (null != client) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	private HttpClient getHttpClient() {
		// Creates the shared client lazily and reads the timeout from the singleton http, which
		// exists because instances come only from getInstance.
		if (null == client) {
			BasicHttpParams params = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(params, http.getTimout());
			HttpConnectionParams.setSoTimeout(params, http.getTimout());
			client = new DefaultHttpClient(params);
		}
		return client;
	}

	private HttpUriRequest getRequest() {
		HttpUriRequest request = null;
		// Expects requestData to be set, with a method string and a URL. Any method other than
		// POST, including DOWN, is sent as a GET.
		if (requestData.getMethodString().equals(HttpMethod.POST.name())) {
			UrlEncodedFormEntity entity;
			List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
			if (null != requestData.getPostdata()) {
				try {
					byte[] byteArrayParam = null;
					if (null == headerData) {
						byteArrayParam = requestData.getPostdata().getBytes("utf-8");
					} else {

						byteArrayParam = requestData.getPostdata().getBytes("utf-8");
					}
					// new String without a charset decodes the UTF-8 bytes with the platform
					// default charset. The text is then sent as the single form field "postdata".
					String strParam = new String(byteArrayParam);
					valuePair.add(new BasicNameValuePair("postdata", strParam));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// When postdata is null, the list stays empty and the POST carries an empty form
				// body.
				entity = new UrlEncodedFormEntity(valuePair);
				request = new HttpPost(requestData.getUrl());
				((HttpPost) request).setEntity(entity); // 添加参数
				if (null != headerData && null != headerData.getParams()) {
					((HttpPost) request).setHeaders(addHeader(headerData.getParams()));// 添加头文件
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding failure here is rethrown unchecked, unlike the one above, which is
				// only printed.
				throw new RuntimeException(e.getMessage(), e);
			}
		} else {
			String url = requestData.getUrl();
			// A "?" is appended only when absent, so each parameter then starts with "&". For
			// example, base /a with {k=v} yields /a?&k=v.
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			Map<String, String> params = requestData.getParams();
			if (null != params) {
				for (String key : params.keySet()) {
					// Only values are URL-encoded, using the one-argument encode, which relies on
					// the platform default charset. Keys are inserted as given, in the map's
					// iteration order.
					url += "&" + key + "=" + URLEncoder.encode(params.get(key));
				}
			}
			request = new HttpGet(url);
			if (null != headerData && null != headerData.getParams()) {

				((HttpGet) request).setHeaders(addHeader(headerData.getParams()));// 添加头文件
			}
		}
		return request;
	}

	/**
	 * 设置超时（毫秒）
	 * 
	 * @param timout 超时时间
	 */
	public void setTimout(int timout) {
		this.timout = timout;
	}

	/**
	 * 获取超时时间
	 * 
	 * @return 返回超时时间
	 */
	public int getTimout() {
		return timout;
	}

	/**
	 * 设置重连次数
	 * 
	 * @param reconnCount 重连次数
	 */
	public void setReconnCount(int reconnCount) {
		this.reconnCount = reconnCount;
	}

	/**
	 * 获取重连次数
	 * 
	 * @return 返回重连次数
	 */
	public int getReconnCount() {
		return reconnCount;
	}

	/**
	 * 添加头文件
	 * 
	 * @param headMap 头文件
	 * @return 返回头文件
	 */
	private Header[] addHeader(Map<String, String> headMap) {
		// Builds one BasicHeader per map entry, in iteration order; a null map yields null.
		if (null != headMap) {
			BasicHeader[] header = new BasicHeader[headMap.size()];
			int index = 0;
			for (String key : headMap.keySet()) {
				header[index] = new BasicHeader(key, headMap.get(key));
				index++;
			}
			return header;
		} else {
			return null;
		}
	}
}
