/*
 * Sends one HTTP request for the sign-in feature on a background thread and hands the raw reply
 * text to a SignCallback on the main thread. The URL is getBaseUrl, then the RequestInterface
 * value, a slash and the RequestMethod value, with the params map as an encoded query. bodyParams
 * becomes a form-encoded body when the method is not GET. send builds and starts an instance;
 * doInBackground calls fetchResponse and onPostExecute calls deliverResult.
 */
package com.selrivo.youpu.app.checking.http;

import android.os.AsyncTask;

import com.selrivo.youpu.app.checking3.SignLogger;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.MLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同款签到的请求发起
 */
public class SignAsync extends AsyncTask<Map<String, String>, Object, String> {

	/**
	 * Only the exact string "GET" selects GET in fetchResponse; any other value, including "get",
	 * sends a POST.
	 */
	private String httpMethod = "GET";

	private RequestInterface requestInterface;

	private RequestMethod requestMethod;

	private Map<String, String> params;// 链接参数

	private Map<String, String> bodyParams;// 请求体参数

	private SignCallback callback;

	/**
	 * 请求功能
	 */
	public enum RequestInterface {

		/**
		 * Each value becomes the first path segment after the base URL.
		 */
		ATTENTANCE("attentance"), INDEX("index"), SIGN_CONFIG("signConfig"), WORK_SHIFT(
				"workShift"), NOTICE_CONFIG("noticeConfig"), QUIC_SIGN_SPACE(
				"quickSignSpace");

		private String value;

		private RequestInterface(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * 请求方法
	 */
	public enum RequestMethod {

		/**
		 * The value is the path segment after the interface. NOTIFICATION and QUIC_SIGN_SPACE_SET
		 * both map to "set", so only the RequestInterface paired with them tells the calls apart.
		 */
		SIGN_IN("signIn"), ENCRYPT_SIGN_IN("encryptSignIn"), WEB_LOGIN(
				"webLogin"), RECORDS("records"), USER_INFO("getUserInfo"), 
				GET_WORK_SHIFT("getWorkShift"), MY_WORK_SHIFT("myWorkShift"),
				NOTIFICATION("set"), MARK_VISIT_INDEX_STATISTICS("markVisitIndexStatistics"),
				QUIC_SIGN_SPACE_GET("get"), QUIC_SIGN_SPACE_SET("set"),
				QUIC_SIGN_SPACE_QUICKSIGN("quickSign"),
				GET_QUICK_WORKSHIFT("getQuickWorkShift");

		private String value;

		private RequestMethod(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * 异步请求回调接口
	 */
	@Deprecated
	public interface SignCallback {
		public void onResult2(RequestMethod requestMethod, String result);
	}

	protected SignAsync(String httpMethod, RequestInterface requestInterface,
			RequestMethod requestMethod, Map<String, String> params,
			Map<String, String> bodyParams, SignCallback callback) {

		this.requestInterface = requestInterface;
		this.requestMethod = requestMethod;
		this.params = params;
		this.bodyParams = bodyParams;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {

		// The maps handed over by execute are passed along, but fetchResponse builds the request
		// from the fields set in the constructor.
		return fetchResponse(params);
	}

	@Override
	protected void onPostExecute(String result) {

		deliverResult(result);
	}

	@Deprecated
	public static SignAsync send(String httpMethod,
			RequestInterface requestInterface, RequestMethod requestMethod,
			Map<String, String> params, Map<String, String> bodyParams,
			SignCallback callback) {
		
		SignAsync async = new SignAsync(httpMethod, requestInterface,
				requestMethod, params, bodyParams, callback);
		async.execute(params);
		return async;
	}

	/***
	 * 通过http请求获取数据
	 */
	protected String fetchResponse(Map<String, String>... maps) {

		String result = "";
		try {
			// With INDEX, SIGN_IN and params {uid=7}, the URL becomes the base plus
			// "index/signIn?uid=7&clientV=" followed by ESNConstants.VERCODE.
			StringBuffer sb = new StringBuffer(getBaseUrl());
			sb.append(requestInterface.getValue()).append("/")
					.append(requestMethod.getValue());
			if (params != null && params.size() > 0) {
				sb.append("?");
				for (Map.Entry<String, String> mEntry : params.entrySet()) {
					sb.append(mEntry.getKey()).append("=")
							.append(URLEncoder.encode(mEntry.getValue(), "UTF-8"))
							.append("&");
				}
				// Drops the trailing "&" left by the loop before clientV is added. When params is
				// null or empty, neither "?" nor clientV is appended. A null parameter value makes
				// URLEncoder throw and ends in the fallback error string.
				sb.delete(sb.length() - 1, sb.length());

				// 拼接clientV
				sb.append("&clientV=").append(ESNConstants.VERCODE);
			}
			
			MLog.i("NetUtil", sb.toString());
			URL url = new URL(sb.toString());

			URLConnection connection = null;
			// 活动签到日志
			if (requestMethod == RequestMethod.ENCRYPT_SIGN_IN || requestMethod == RequestMethod.RECORDS) {
				SignLogger.getInstance().getLogger().logInfo("sign", "url=" + sb.toString());
			}

			// 创建一个网络连接
			connection = url.openConnection();

			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			try {
			// 获取服务器返回结果
			int responseCode;
			if ("GET".equals(httpMethod)) {

				httpConnection.setRequestMethod("GET");
				httpConnection.connect();
			} else {

				httpConnection.setRequestMethod("POST");
				httpConnection.setDoOutput(true);
				StringBuffer dataBuffer = new StringBuffer();
				// POST requires bodyParams; a null map throws here and ends in the fallback error
				// string. Values are URL-encoded as UTF-8 in the same key=value& form as the
				// query.
				for (Map.Entry<String, String> mEntry : bodyParams.entrySet()) {
					dataBuffer.append(mEntry.getKey()).append("=")
							.append(URLEncoder.encode(mEntry.getValue(), "UTF-8"))
							.append("&");
				}

				String bodyParams = dataBuffer.toString();
				
				// 活动签到日志
				if (requestMethod == RequestMethod.ENCRYPT_SIGN_IN) {

					SignLogger.getInstance().getLogger().logInfo("sign", "dataParams=" + bodyParams);
				}

				// Strips the last "&", e.g. "a=1&b=2&" becomes "a=1&b=2"; an empty body is written
				// as zero bytes.
				byte[] encrypByte = (bodyParams.length() > 0 ? bodyParams.substring(0, bodyParams.length() - 1) : bodyParams).getBytes();
				httpConnection.getOutputStream().write(encrypByte);

			}

			// getResponseCode completes the request and blocks until the status line arrives.
			responseCode = httpConnection.getResponseCode();

			// 如果请求响应码是200，则表示成功
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = connection.getInputStream();
				try {
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(is));

				/* 数据接收：开始 */
				String res;
				StringBuilder linebuilder = new StringBuilder();
				// readLine drops line breaks, so a multi-line reply is joined into one line.
				while ((res = mBufferedReader.readLine()) != null) {
					linebuilder.append(res);
				}

				MLog.i("NetUtil", linebuilder.toString());

				result = linebuilder.toString();
				} finally {
					is.close();
				}

			} else {
				// A non-200 reply produces the same fixed error JSON as an exception. The callback
				// therefore always receives a non-null string and has to look at its code field.
				result = "{\"code\": 400 ,\"msg\":\"请求异常\" }";
			}
			} finally {
				// Runs whether the request succeeds or throws, so the connection is released on
				// every path.
				httpConnection.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			MLog.i("NetUtil", "Exception:" + e.toString());
			result = "{\"code\": 400 ,\"msg\":\"请求异常\" }";

		}

		return result;
	}

	/**
	 * Runs on the main thread. It logs the result for encrypted sign-in and records calls, then
	 * passes the method along with the text so that one callback can serve several requests.
	 */
	protected void deliverResult(String result) {
		// 活动签到日志
		if (requestMethod == RequestMethod.ENCRYPT_SIGN_IN
				|| requestMethod == RequestMethod.RECORDS) {

			SignLogger.getInstance().getLogger()
					.logInfo("sign", "result=" + result);
		}
		if (callback != null) {
			callback.onResult2(requestMethod, result);
		}
	}

	/**
	 * One specific qz id gets a fixed host and everyone else uses ESNConstants.URL_SIGN. Either
	 * base must end with "/" because the interface name is appended with no separator.
	 */
	public static String getBaseUrl() {

		if (UserInfoManager.getInstance().getQzId() == 86114) {
			return "http://203.0.113.10/signin/";
		} else {
			return ESNConstants.URL_SIGN;
		}
	}
}
