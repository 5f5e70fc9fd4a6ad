/*
 * Runs each HTTP call on its own worker thread and hands the response back through an Android
 * Handler. start wraps the callback in an HttpRunner, which uses GET when params is null and POST
 * otherwise. HttpHelper reports the body to HttpRunner.execute, which posts it as a Message to the
 * HttpReceiver. The receiver unwraps the envelope by its "tp" field, copies userid, groupid and
 * token into the shared ApplicationContext, and calls ServiceCallback.execute or error depending
 * on "code". In synchronous mode the caller waits on a CountDownLatch that the runner releases
 * once the HTTP call returns.
 */
package com.galnovex.uap.um.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.SycnProcessFinesh;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ServiceProxy {

	/************
	 * Fields
	 ***********/
	private Context context;
	private ApplicationContext serviceAppContext;

	/************
	 * Constructors
	 ***********/

	/**
	 * 构造
	 */
	public ServiceProxy(Context context, ApplicationContext serviceAppContext) {
		super();
		this.context = context;
		this.serviceAppContext = serviceAppContext;
	}

	/**
	 * Asynchronous call with no form fields: the null params map makes HttpRunner use GET.
	 */
	public String start(String url, ServiceCallback callback) {
		return start(url, null, callback);
	}

	public String start(String url, HashMap<String, String> params,
			ServiceCallback callback) {
		// Defaults to asynchronous delivery with a 15000 ms timeout.
		return start(url, params, callback, false, 15000);
	}

	/**
	 * 开始执行远程调用
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 * @param bSync
	 *            是否为同步请求
	 * @param timeOut
	 *            超时时间
	 * @return
	 */
	public String start(String url, HashMap<String, String> params,
			ServiceCallback callback, boolean bSync, int timeOut) {
		// A latch exists only for synchronous calls; HttpRunner.run counts it down in its finally
		// block.
		CountDownLatch cdl = null;
		if (bSync) {
			cdl = new CountDownLatch(1);
		}
		String sState = "success";
		try {
			// Only '>' is percent-encoded here; every other character of the URL is passed through
			// unchanged.
			url = url.replace(">", "%3E");
			new Thread(new HttpRunner(url, params, new HttpReceiver(callback),
					timeOut, cdl)).start();
			if (null != cdl) {
				// The wait ends when the HTTP call has finished or failed. The callback still runs
				// later, when the Handler on the calling thread's looper processes the posted
				// message.
				cdl.await();
			}
		} catch (Exception e) {
			sState = "error";
			Log.e("service", e.getMessage());
		}
		// "success" only means the worker thread was started and, for a synchronous call, the wait
		// completed. Server results and errors arrive through the callback.
		return sState;
	}

	/**
	 * Runs a canned JSON string through the receiver's handleMessage directly on the caller's
	 * thread, with no HTTP. This exercises parsing and callback routing.
	 */
	public void TestDemo(String json, ServiceCallback callback) {

		HttpReceiver receiver = new HttpReceiver(callback);
		Message msg = new Message();
		msg.obj = json;
		receiver.handleMessage(msg);
	}

	/**
	 * 开始执行远程调用
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 * @param bSync
	 *            是否为同步请求
	 * @param timeOut
	 *            超时时间
	 * @param finesh
	 *            同步处理完成回调监听
	 * @return
	 */
	public String start(String url, HashMap<String, String> params,
			ServiceCallback callback, boolean bSync, int timeOut,
			SycnProcessFinesh finesh) {
		String sState = "success";
		boolean started = false;
		CountDownLatch cdl = null;
		if (bSync) {
			cdl = new CountDownLatch(1);
		}
		try {
			url = url.replace(">", "%3E");
			// The receiver also holds finesh, so the listener is signalled after the response has
			// been handled.
			new Thread(new HttpRunner(url, params, new HttpReceiver(callback,
					finesh), timeOut, cdl)).start();
			started = true;

			if (null != cdl) {
				cdl.await();
			}
		} catch (Exception e) {
			// If the thread never started, the receiver will never run for this call, so finesh
			// is notified here instead.
			Log.e("service", e.getMessage());
			if (finesh != null && !started) {
				finesh.sycnProcessFinesh();
			}
			sState = "error";
		}
		return sState;
	}

	/*
	 * 
	 * http请求接收处理类
	 */
	public class HttpReceiver extends Handler {
		private ServiceCallback mCallback;
		private SycnProcessFinesh mSpCallBack;

		public HttpReceiver(ServiceCallback _callback) {
			mCallback = _callback;
		}

		public HttpReceiver(ServiceCallback _callback, SycnProcessFinesh spf) {
			mCallback = _callback;
			mSpCallBack = spf;
		}

		@Override
		public void handleMessage(Message msg) {
			// On an interrupted thread all handling is skipped, including the finesh notification.
			if (!Thread.currentThread().isInterrupted()) {
				try {
					String receiveData = msg.obj.toString();
					// For an empty body, finesh is signalled before the callback receives error
					// code "888".
					if (TextUtils.isEmpty(receiveData)) {
						/**
						 * Synchronous processing completed
						 */
						if (mSpCallBack != null)
							mSpCallBack.sycnProcessFinesh();

						if (mCallback != null) {
							mCallback.error("888", "received a null object.");
						}
						return;
					}

					// Returns the unwrapped payload. A null result makes ro.toString() throw, and
					// the catch below reports that as code "9999".
					JSONObject ro = getJSONData(receiveData);

					ULog.writeLog(ro.toString());
					String error_code = ro.optString("code");
					ULog.logResponse("code : " + error_code);
					if (mCallback != null) {
						ULog.logResponse("callback object : "
								+ mCallback.getClass().getName());
						// Only the code "1" counts as success. The callback receives the
						// "resultctx" object when the payload has one, otherwise the whole
						// payload. When "resultctx" is absent, saveCtxInfo fails inside its own
						// try and stores nothing.
						if (error_code.equals("1")) {
							JSONObject obj = ro.optJSONObject("resultctx");
							saveCtxInfo(obj);
							if (obj == null) {
								ULog.logResponse("callback : "
										+ ro.toString());
								mCallback.execute(ro);
							} else {
								ULog.logResponse("callback : "
										+ obj.toString());
								mCallback.execute(obj);
							}
						} else {
							String msgTxt = ro.optString("msg");
							if (msgTxt == null)
								msgTxt = "";
							mCallback.error(error_code, msgTxt);
							ULog.logResponse("error : " + msgTxt);
						}
					}
					/**
					 * Synchronous processing completed
					 */
					if (mSpCallBack != null) {
						mSpCallBack.sycnProcessFinesh();
					}
				} catch (Exception e) {
					if (mCallback != null) {
						// An Error thrown while reporting the failure is answered with a long gray
						// toast carrying a memory warning, built on the proxy's Context.
						try {
							mCallback.error("9999", "无效的返回值.\n" + msg.obj + "\n"
									+ e.getMessage());
						} catch (Error error) {
							Toast toast = new Toast(context);
							TextView view = new TextView(context);
							view.setTextSize(25);
							view.setBackgroundColor(Color.GRAY);
							view.setText("系统内存不足，无法打开！");
							toast.setView(view);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
						}
					}
					/**
					 * Synchronous processing completed
					 */
					if (mSpCallBack != null) {
						mSpCallBack.sycnProcessFinesh();
					}
				}
			}
			// Runs after the handling above, and also when the thread was interrupted.
			super.handleMessage(msg);
		}

		/**
		 * Only keys present in the object are copied, so missing ones keep their earlier values in
		 * the shared ApplicationContext.
		 */
		private void saveCtxInfo(JSONObject ro) {
			ApplicationContext context = serviceAppContext;
			try {
				// 刚启动的第一个要登录的界面返回数据中没有userid,groupid,token
				if (ro.has("userid")) { // 只能这层判断
					context.setUserId(ro.getString("userid"));
				}
				if (ro.has("groupid")) {
					context.setGroupId(ro.optString("groupid", ""));
				}
				if (ro.has("token")) {
					context.setToken(ro.optString("token", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 解析返回数据：按tp解密，未加密时取出data
		private JSONObject getJSONData(String data) throws Exception {
			JSONObject obj = null;

			try {
				Log.d("getJSON", data.length() + "");
				Log.d("getJSON", Runtime.getRuntime().freeMemory() + "");
				Log.d("getJSON", Runtime.getRuntime().totalMemory() + "");

				if ("".equals(data)) {
					return new JSONObject();
				}
				// Only an Error thrown while parsing is turned into null here. A JSONException
				// propagates to handleMessage's catch.
				obj = new JSONObject(data);
			} catch (Error e) {
				Log.d("getJSON", data.length() + "");
				return null;
			}

			String tp = obj.optString("tp");
			// An unencrypted envelope yields its "data" object, or null when "data" is absent or
			// not an object.
			if (Common.isEmpty(tp) || tp.equalsIgnoreCase("none")) {
				return obj.optJSONObject("data");
			}

			// For a known tp, the "data" string is decoded and parsed as JSON. An unknown tp
			// returns the envelope itself.
			UMEncrypt en = UMProtocolManager.getEncryption(tp);
			if (en != null) {
				try {
					return new JSONObject(en.decode(obj
							.optString("data")));
				} catch (Error e) {
					return null;
				}
			}

			return obj;
		}
	}

	/**
	 * http请求runner
	 */
	public class HttpRunner implements HttpCallback, Runnable {
		private HttpReceiver mReceiver = null;
		private String mUrl = "";
		private HashMap<String, String> params = null;
		private HttpHelper.HttpMethod method = null; // 访问方式
		private CountDownLatch cdl = null;
		/**
		 * Always overwritten by the constructor's timeOut argument.
		 */
		private int mTimeOut = 5 * 1000; // 默认超时时间是5s

		/**
		 * 构造函数
		 * 
		 * @param url
		 * @param params
		 * @param receiver
		 * @param timeOut
		 * @param latch
		 */
		public HttpRunner(String url, HashMap<String, String> params,
				HttpReceiver receiver, int timeOut, CountDownLatch latch) {
			mReceiver = receiver;
			mUrl = url;
			method = params == null ? HttpHelper.HttpMethod.GET
					: HttpHelper.HttpMethod.POST;
			this.params = params;
			cdl = latch;
			mTimeOut = timeOut;
		}

		/**
		 * HttpHelper calls this with the response body. sendMessage moves processing onto the
		 * receiver's looper thread.
		 */
		public void execute(String data) {
			if (TextUtils.isEmpty(data)) {
				ULog.logResponse("original : received a null object.");
			} else {
				ULog.logResponse("original : " + data);
			}
			Message msg = new Message();
			msg.obj = data;
			mReceiver.sendMessage(msg);
		}

		public void run() {
			HttpHelper http = new HttpHelper();
			try {
				if (method == HttpHelper.HttpMethod.GET) {
					// The GET path passes no timeout, so mTimeOut only affects POST requests.
					http.connect(mUrl, method, this);
				} else {
					http.connect(mUrl, params, method, mTimeOut, this);
				}

				Log.d("service", "success");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed connection is reported as a synthetic envelope without "tp".
				// getJSONData returns its data object {code:"99", msg:...}, and since "99" is not
				// "1", the callback gets error("99", msg).
				String ret = "{data:{code:\"99\",msg:\"网络请求异常，请检查。\"}}";
				execute(ret);
				return;
			} finally {
				// Counting down in finally releases a synchronous caller even when connect throws.
				if (null != cdl) {
					cdl.countDown();
				}

			}
		}
	}

}
