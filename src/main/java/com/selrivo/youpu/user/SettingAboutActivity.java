/*
 * An Android "about" settings screen that shows the app's version text, offers a manual update
 * check and opens a help page in an in-app browser. Every click goes through one anti-fast-click
 * listener. The update check starts MAsyncTask.update, and its JSON reply arrives in
 * onPostExecute. If the server's version differs from the running version name, the user is
 * offered a download link; if it matches, the code queries a gray-update patch and shows its
 * result in dialogs posted to the UI thread. When AssetsUtils.isCheckUpdate returns 1, the update
 * row is hidden and any reply is ignored.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.UpdateManager;
import com.selrivo.youpu.check.BuildInfo;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.AppGrayUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAboutActivity extends MFragmentActivity2{

	/**
	 * Starts this screen from the caller's activity with no extras.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, SettingAboutActivity.class));
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_setting_about);
		NavBar navBar = findViewById(R.id.nav_bar);
		// The switch in clickListener handles the id nav_left_bt as back navigation.
		navBar.setOnClickListener(clickListener);
		
		TextView version = findViewById(R.id.tv_version);
		// The format placeholder receives "V" plus the version name plus BUILD_CODE, and the build
		// revision is appended after formatting. A version name of 1.2.0 therefore yields text
		// starting "V1.2.0".
		String versionTip = String.format(
				getString(R.string.setting_qrcode_text), "V"
						+ Util.getVersionName(this) + ESNConstants.BUILD_CODE)
				+  BuildInfo.getBuildRevision(this);
		version.setText(versionTip);
		
		RelativeLayout newVersionRl = findViewById(R.id.new_version_rl);
		// With the flag at 1 the row is hidden and gets no listener, so no update check can start
		// from this screen.
		if(AssetsUtils.isCheckUpdate(ESNBaseApplication.getInstance()) == 1) {
			newVersionRl.setVisibility(View.GONE);
		} else {
			newVersionRl.setOnClickListener(clickListener);
		}
		
		findViewById(R.id.rl_help).setOnClickListener(clickListener);
	}

	

	/**
	 * Field initializers run during construction, so this listener already exists when init
	 * registers it on the views.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;

			case R.id.new_version_rl:  // 检查版本更新
				{
					// Sends the current user's access token and the VERCODE constant; the reply is
					// handled in onPostExecute.
					Map<String, String> params = new HashMap<String, String>();
					params.put("access_token", UserInfoManager.getInstance()
							.getAccessToken());
					params.put("vercode", ESNConstants.VERCODE);
					MAsyncTask.update(SettingAboutActivity.this, params);
				}
				break;

			case R.id.rl_help: { // 帮助
					Intent intent = new Intent(SettingAboutActivity.this,
							WebBrowserActivity.class);
					// WebBrowserActivity receives the title, nav bar colour and URL as extras.
					intent.putExtra(
							"nav_title",
							getResources().getString(
									R.string.user_setting_help));
					intent.putExtra("nav_bg",
							getResources().getColor(R.color.nav_bg));
					intent.putExtra("url", ESNConstants.HELP_CENTER_URL);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request, String result) {
		super.onPostExecute(msg, request, result);
		try {
			JSONObject data = new JSONObject(result);
			String vercodeTemp = data.optString("vercode");
			// The version is taken from the text after the first dash, so "abc-2.3.1" gives
			// "2.3.1". With no dash, vercode stays empty, which differs from any non-empty version
			// name and so leads to the upgrade dialog.
			String vercodeInfo[] = vercodeTemp.split("-");
			String vercode = "";
			if(vercodeInfo.length > 1){
				vercode = vercodeInfo[1];
			}
			// The same flag that hides the update row also suppresses every dialog here.
			if(AssetsUtils.isCheckUpdate(ESNBaseApplication.getInstance()) == 1){
				return;
			}
			// 运行版本不一致则提示升级，否则尝试拉灰度包更新
			if (!vercode.equals(Util.getVersionName(this))) {
				// Declared final so the anonymous dialog listener can capture it.
				final String downloadUrl = data.optString("url");
				String des = data.optString("updesc");
				new CustomDialog.Builder(context)
						.setTitle(getString(R.string.app_update))
						.setMessage(des)
						.setGrivty(Gravity.LEFT)
						.setPositiveButton(R.string.update,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(downloadUrl));
										// A chooser lets the user pick which app opens the
										// download URL.
										startActivity(Intent.createChooser(intent, "Open Browser"));
									}
								})
						.setNegativeButton(R.string.later_update, null).create()
						.show();
			} else {

				// Reached only when the server version equals the running version name.
				UpdateManager.fetchGrayUpdatePatch(new IHttpNewCallback() {
					@Override
					public void onSuccess(HttpResult result) {
						// A null result shows no dialog at all.
						if (result != null) {
							final AppGrayUpdate update = GsonUtils.toObject(
									result.getResult(), AppGrayUpdate.class);
							// Dialogs must be built on the UI thread, so the work is posted there.
							SettingAboutActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A null parse or isUpdate false falls through to the "already
									// the latest version" message.
									if (update != null && update.isUpdate()) {
										new CustomDialog.Builder(context)
												.setTitle(getString(R.string.app_update))
												.setMessage(update.getReleaseNote())
												.setGrivty(Gravity.LEFT)
												.setPositiveButton(R.string.update,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																Intent intent = new Intent(Intent.ACTION_VIEW);
																intent.setData(Uri.parse(update.getPackageUrl()));
																startActivity(Intent.createChooser(intent, "Open Browser"));
															}
														})
												.setNegativeButton(R.string.later_update, null).create()
												.show();
									} else {
										new CustomDialog.Builder(SettingAboutActivity.this)
												.setTitle(getString(R.string.send_msg_hint))
												.setMessage(getString(R.string.it_is_already_the_latest_version))
												.setPositiveButton(android.R.string.ok, null)
												.create()
												.show();
									}
								}
							});
						}
					}

					@Override
					public void onError(HttpExceptionResult result) {
						// Any request error shows the same "already the latest version" dialog as
						// a no-update reply.
						SettingAboutActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new CustomDialog.Builder(SettingAboutActivity.this)
										.setTitle(getString(R.string.send_msg_hint))
										.setMessage(getString(R.string.it_is_already_the_latest_version))
										.setPositiveButton(android.R.string.ok, null)
										.create()
										.show();
							}
						});
					}

					@Override
					public void onStartRequest() {

					}
				});
			}
		} catch (JSONException e) {
			// Malformed JSON only prints the stack trace; the user sees no dialog.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
