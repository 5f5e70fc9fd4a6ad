/*
 * Hosts one page of a registered native-web project. openPage fetches the project descriptor, and
 * OpenPageCB1 parses and registers it, downloading its resources if needed. OpenPageCB2 then
 * starts this activity with the appid and page. onCreate looks up the project and page and loads
 * the page's controller. Once onAfterInit runs, a worker thread fetches the page's DSL text, and
 * getCallback applies it to the main view before firing the onload and onresume events.
 */
package com.galnovex.uap.um.core.nativeweb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.runtime.UMJS;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NWWindowActivity extends UMWindowActivity {
	private static final String TAG = "NWWindowActivity";

	private DynamicView main = null;
	private String innerId = UUID.randomUUID().toString();
	private NativeWebViewDefine current = null;
	private String page = "";
	private NativeWebProject project = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		MODEL = 1;
		main = new DynamicView(this);
		main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 重新加载项目
		String appid = getIntent().getStringExtra("appid");
		Log.d(TAG, "onCreate - appid is " + appid);
		// Looks only in NativeWebHelper's registry, so the project must already have been
		// registered in this process, as the OpenPageCB2 path does.
		project = NativeWebHelper.getProject(appid);
		if (project == null) {
			showMessage("未知的appid - " + appid);
			return;
		}
		// The static project name decides which files folder NativeWebHelper scans for drawables.
		// Clearing the drawable index right after makes the next lookup rescan that folder instead
		// of reusing another project's images.
		NativeWebProject.PROJECT_NAME = appid;
		ApplicationContext.getCurrent(this).setApplicationID(appid);
		NativeWebHelper.clearDrawableResource(this);
		// 获取到页面
		page = getIntent().getStringExtra("page");
		Log.d(TAG, "onCreate - page is " + page);
		current = project.getView(page);
		// On this or the previous early return, main is never made the content view, so only the
		// message shows.
		if (current == null) {
			showMessage("error", "页面没有找到 - " + page);
			return;
		}
		// 加载controller
		ShowSpinner("正在加载Controller文件...");
		String contextFile = current.getController();
		Log.d(TAG, "onCreate - controller is " + page);
		if (contextFile.startsWith("http://")) {
			getContainer().loadUrl(contextFile, this);
		} else {
			getContainer().loadUrl("file://" + contextFile, this);
		}
		setContentView(main);
	}

	public UMWindow getCurrentWindow() {
		UMWindow window = new UMWindow(this);
		// Builds a new window on every call. The string array is read as name/value pairs.
		return (UMWindow) ThirdControl.createControl(window, 11102,
				new String[] { "orientation", "vertical", "halign", "center",
						"height", "fill", "width", "fill", "valign", "TOP" });
	}

	protected String getInnerTag() {
		// The random UUID keeps the tag distinct per activity instance even when two instances
		// show the same page, e.g. the UUID text followed by [home].
		return this.innerId + "[" + page + "]";
	}

	@Override
	public String getContextName() {
		return null;
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
	}

	@Override
	public void onError(String message) {
		DismissSpinner();
		super.onError(message);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAfterInit() {
		Log.d(TAG, "onAfterInit - " + page);
		DismissSpinner();
		ShowSpinner("正在加载动态页面...");
		// 加载动态页面
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "onAfterInit - loading dsl page");
					// The fetch runs off the UI thread. Both outcomes are posted back with
					// runOnUiThread because getCallback changes views and shows toasts.
					final String result = getHttpContent(current.getDsl());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCallback.callback(1, result);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCallback.callback(0, msg);
						}
					});
				}
			}
		}).start();
	}

	private String getHttpContent(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		// Only status 200 is read. Any other code becomes an exception whose message starts with
		// umstatuscode:, which onAfterInit turns into status 0.
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStreamReader reader = new InputStreamReader(response
					.getEntity().getContent(), Charset.forName("UTF-8"));
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				// readLine drops line breaks, so the returned text is the body's lines joined with
				// nothing between them.
				stringBuilder.append(line);
			}
			bufferedReader.close();
			reader.close();
			client.getConnectionManager().shutdown();
			return stringBuilder.toString();
		} else {
			throw new Exception("umstatuscode:"
					+ response.getStatusLine().getStatusCode());
		}
	}

	SimpleCallback getCallback = new SimpleCallback() {
		@Override
		public void callback(int statuscode, Object data) {
			DismissSpinner();
			if (statuscode == 1) {
				// Setting value hands the whole DSL text to the dynamic view. Its onload handlers
				// then run before its onresume handlers.
				main.setProperty("value", data.toString());
				for (EventObject eo : getEventCollection("onload")) {
					eo.execute(NWWindowActivity.this);
				}
				for (EventObject eo : getEventCollection("onresume")) {
					eo.execute(NWWindowActivity.this);
				}
			} else {
				// Status 0 carries the error text from onAfterInit, shown as a long toast.
				Toast.makeText(NWWindowActivity.this, data.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void runAction(String actionName, UMEventArgs args, View source) {
		Log.d(TAG, "runAction - " + actionName);
		// A prefixed name such as action:save is reduced to save. An unprefixed name is used as
		// is, and an empty result does nothing.
		if(actionName.startsWith("action:")){
			actionName = actionName.substring(7);
		}
		if (!TextUtils.isEmpty(actionName)) {
			ACTOrder act = getActionOrder(actionName);
			if (act == null) {
				Toast.makeText(NWWindowActivity.this, "没有找到action - " + actionName,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Actions always get an argument set: a fresh one bound to this activity is used
				// when the caller passed none.
				if (args == null) {
					act.execute(this, UMEventArgs.obtain(this), source);
				} else {
					act.execute(this, args, source);
				}
			} catch (Exception e) {
				// A failing action is logged and shown in a short toast, and the exception does
				// not reach the caller.
				String msg = "没有找到action - " + actionName + "\n" + e.getMessage();
				Log.e(TAG, msg, e);
				Toast.makeText(NWWindowActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void openPage(UMActivity current, String projecturl,
			SimpleCallback callback) {
		Log.d(TAG, "openPage - " + projecturl);
		MODEL = 1;
		int jingIndex = projecturl.indexOf("#");
		String _projectUrl = projecturl;
		String start = NativeWebHelper.START;
		if (jingIndex > 0) {
			_projectUrl = projecturl.substring(0, jingIndex);
			start = projecturl.substring(jingIndex + 1);
		}
		NativeWebHelper.get(_projectUrl, new OpenPageCB1(current, start,
				callback), true);
	}

	private static class OpenPageCB1 implements SimpleCallback {
		private UMActivity mCtx = null;
		private SimpleCallback mCallback = null;
		private String mStart = "";

		public OpenPageCB1(UMActivity ctx, String start, SimpleCallback callback) {
			this.mCtx = ctx;
			this.mStart = start;
			this.mCallback = callback;
		}

		@Override
		public void callback(int statuscode, Object data) {
			Log.d(NWWindowActivity.TAG,
					StringFormat.format("OpenPageCB1 - [{0}]{1}", statuscode,
							data));
			if (statuscode == 1) {
				try {
					mCtx.ShowSpinner("正在下载资源文件，请稍候...");
					JSONObject json = new JSONObject(data.toString());
					// A descriptor without an appid is rejected here, before anything is
					// registered.
					if (TextUtils.isEmpty(json.optString("appid", ""))) {
						throw new Exception("没有找到appid");
					}
					// With autoDown true, a missing app folder makes registration download and
					// unpack the resources before OpenPageCB2 is called. Otherwise OpenPageCB2 is
					// called right away.
					NativeWebHelper.register(mCtx, json, true,
							new OpenPageCB2(mCtx, mStart, mCallback));
				} catch (Exception e) {
					mCtx.DismissSpinner();
					mCtx.showMessage("无效的工程文件 - " + e.getMessage());
				}
			} else {
				// A failed descriptor fetch only shows a toast. The caller's callback is not
				// called on this path, nor when parsing fails.
				UMEventArgs args = new UMEventArgs(mCtx, "msg", data.toString());
				UMJS.toast(args);
			}

		}

	}

	private static class OpenPageCB2 implements SimpleCallback {
		private UMActivity mCtx = null;
		private SimpleCallback mCallback = null;
		private String mStart = "";

		public OpenPageCB2(UMActivity ctx, String start, SimpleCallback callback) {
			this.mCtx = ctx;
			this.mStart = start;
			this.mCallback = callback;
		}

		@Override
		public void callback(int statuscode, Object data) {
			Log.d(NWWindowActivity.TAG,
					StringFormat.format("OpenPageCB2 - [{0}]{1}", statuscode,
							data));
			mCtx.DismissSpinner();
			if (statuscode == 1) {
				Intent intent = new Intent(mCtx, NWWindowActivity.class);
				// On success the data is the registered appid, which onCreate uses to find the
				// project again.
				intent.putExtra("appid", data.toString());
				intent.putExtra("page", mStart);
				mCtx.startActivity(intent);
			} else {
				mCtx.showMessage(data.toString());
			}
			// The caller gets the final status and data after the activity start or the error
			// message.
			if (mCallback != null) {
				mCallback.callback(statuscode, data);
			}
		}

	}
}
