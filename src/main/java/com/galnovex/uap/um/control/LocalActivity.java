/*
 * Shows a remote mini app's page inside this frame by hosting an embedded activity. Setting the
 * "url" property splits off an optional start page after '#', then a background thread fetches the
 * project JSON, registers the project, downloads its images and caches it per URL in a static map
 * that all instances share. Next, on the UI thread, a fresh LocalActivityManager starts
 * NWWindowActivity with "appid" and "page" extras and puts its decor view in this layout. Other
 * properties and events go to a ThirdControl. onResume runs the embedded context's "onresume"
 * events, and onDestroy tears the manager down.
 */
package com.galnovex.uap.um.control;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.core.nativeweb.NativeWebProject;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LocalActivity extends FrameLayout implements UMControl, IActivityEvents {
	private View root = null;
	/**
	 * Keyed by the URL with its '#' part removed and guarded by synchronizing on the map itself,
	 * so a second load of the same URL skips the HTTP fetch and the image download.
	 */
	private static HashMap<String, NativeWebProject> httpWithAppID = new HashMap<String, NativeWebProject>();

	public LocalActivity(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	@Override
	public void setProperty(String key, String data) {
		// Only "url", in any letter case, starts a load; every other key is forwarded to mControl.
		if (key.equalsIgnoreCase("url")) {
			this.propURL(data);
		} else {
			mControl.setProperty(key, data);
		}
	}
	
	/**
	 * The context must be a UMActivity or the cast throws ClassCastException. The fetch runs on a
	 * new thread because getHttpContent blocks.
	 */
	private synchronized void propURL(String url) {
		Log.d("DynamicView.propURL", url);
		
		NativeWebHelper.clearDrawableResource(this.getContext());
		UMActivity um = (UMActivity) this.getContext();
		ProjectBuilder runnableBuilder = new ProjectBuilder(um, url);
		new Thread(runnableBuilder).start();
	}
	
	/**
	 * 下载微应用
	 */
	private class ProjectBuilder implements Runnable {
		private String mStart = "nativeweb_auto_start_page";
		private String mUrl = "";
		private UMActivity mCtx = null;
		
		public ProjectBuilder(UMActivity ctx, String _url) {
			String url = "";
			String startPage = "nativeweb_auto_start_page";
			int iPos = _url.indexOf("#");
			if (iPos > 0) {
				url = _url.substring(0, iPos);
				startPage = _url.substring(iPos + 1);
			} else {
				url = _url;
			}
			this.init(ctx, url, startPage);
		}
		
		/**
		 * Takes the start page as given and does no '#' splitting.
		 */
		public ProjectBuilder(UMActivity ctx, String _url, String start) {
			this.init(ctx, _url, start);
		}
		
		private void init(UMActivity ctx, String _url, String start) {
			mStart = start;
			mUrl = _url;
			mCtx = ctx;
		}
		
		@Override
		public void run() {
			
			try {
				NativeWebProject nativeWebProject = null;
				// The lock is held through the whole fetch, so concurrent builders from any
				// instance wait in turn instead of fetching the same URL twice.
				synchronized (httpWithAppID) {
					if (httpWithAppID.containsKey(this.mUrl)) {
						nativeWebProject = httpWithAppID.get(this.mUrl);
					} else {
						String prjStr = LocalActivity.this.getHttpContent(this.mUrl);
						JSONObject json = new JSONObject(prjStr);
					
						// optString yields an empty string when "appid" is absent. The helper's
						// registry is checked first, and a project is parsed and registered only
						// if that id is unknown there.
						String appID = json.optString("appid");
						nativeWebProject = NativeWebHelper.getProject(appID);
						if (nativeWebProject == null) {
							nativeWebProject = NativeWebProject.parseJSONObject(json);
							NativeWebHelper.addProject(appID, nativeWebProject);
						}
						NativeWebHelper.downloadImages(mCtx, nativeWebProject.getResource(), nativeWebProject.getAppId(), null);
						// The URL is cached only after parsing and the image download succeed; if
						// any step throws, nothing is stored and the next load retries from
						// scratch.
						httpWithAppID.put(this.mUrl, nativeWebProject);
					}
				}
				
				// The new view is attached on the UI thread because views may only be changed
				// there.
				mCtx.runOnUiThread(new ProjectShow(mCtx, nativeWebProject.getAppId(), this.mStart));
			} catch (Exception e) {
				// Catches everything, including JSON parse errors and a non-200 reply such as
				// "umstatuscode:404", and shows it as a long toast.
				this.showErrorMessage(e.getMessage());
			}
		}
		
		private void showErrorMessage(String ex) {
			mCtx.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mCtx, "文件下载失败 - " + ex, Toast.LENGTH_LONG).show();	
				}
			});
		}
	}
	
	private class ProjectShow implements Runnable {
		private String mStart = "nativeweb_auto_start_page";
		private String mAppID = "";
		private UMActivity mCtx = null;
		
		public ProjectShow(UMActivity ctx, String appID, String start) {
			mStart = start;
			mAppID = appID;
			mCtx = ctx;
		}
		
		@Override
		public void run() {
			// Any previously hosted activity is destroyed before a new manager is created, so only
			// one embedded page exists at a time.
			if (mLocalActivityManager != null) {
				mLocalActivityManager.dispatchDestroy(true);
			}
			mLocalActivityManager = new LocalActivityManager(mCtx, true);
			// The manager must reach the created state before startActivity.
			mLocalActivityManager.dispatchCreate(null);
			
			Intent intent = new Intent(mCtx, NWWindowActivity.class);
	        intent.putExtra("appid", mAppID);
	        intent.putExtra("page", mStart);
			// The fixed id "one" is reused each time. The decor view is stored in root, which
			// onResume later reads.
			root = mLocalActivityManager.startActivity("one", intent).getDecorView();
	        LocalActivity.this.removeAllViews();
	    	LocalActivity.this.addView(root);
		}
	}
	
	/**
	 * Issues a GET and returns the body read as UTF-8. readLine strips line breaks, so lines are
	 * joined with no separators. Any status other than 200 throws with "umstatuscode:" plus the
	 * code. The finally block shuts the connection manager down on both paths.
	 */
	private String getHttpContent(String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK){
				InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), Charset.forName("UTF-8"));
				BufferedReader bReader = new BufferedReader(reader); 
				StringBuilder builder = new StringBuilder();  
				String line = bReader.readLine();
				while(line != null){
				   builder.append(line);
				   line = bReader.readLine();
				}
				bReader.close();
				reader.close();
				return builder.toString();
			}else{
				Exception ex = new Exception("umstatuscode:" + response.getStatusLine().getStatusCode());
				throw ex;
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Stays null until the first ProjectShow runs, and onDestroy sets it back to null.
	 */
	LocalActivityManager mLocalActivityManager = null;
	
	protected ThirdControl mControl = new ThirdControl(this);

	@Override
	public void setProperty(UMAttributeSet attSet) {
		mControl.setProperty(attSet);
	}

	@Override
	public String getProperty(String key) {
		return mControl.getProperty(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		// Nothing happens before a page has been shown. After that, each "onresume" event object
		// is executed against the embedded view's context, but only if that context is a
		// UMActivity.
		if (root != null) {
			Context ctx = root.getContext();
			if (ctx instanceof UMActivity) {
				UMActivity umActivity = (UMActivity) ctx;
				
				Collection<EventObject> list = umActivity.getEventCollection("onresume");
				
				for (EventObject e : list) {
					e.execute(umActivity);
				}
			}
			
			Log.d("onResume","localactivity");
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (mLocalActivityManager != null) {
			// Destroying with finishing true and then dropping the reference means a later load
			// builds a fresh manager.
			mLocalActivityManager.dispatchDestroy(true);
			mLocalActivityManager = null;
		}
	}
}
