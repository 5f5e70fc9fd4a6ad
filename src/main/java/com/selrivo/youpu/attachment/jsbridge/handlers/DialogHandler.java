/*
 * Turns bridge calls from a web page into native UI: alert, confirm and prompt dialogs, a toast,
 * and a blocking loading indicator, picked by the action string given to the constructor. Dialog
 * buttons answer through the handler's callback: alert sends an empty string, confirm sends 1 or
 * 0, and prompt sends a JSON model with the pressed button index and the typed text. The loading
 * dialog is read from and written back to the host page's preloader field, so a showPreloader call
 * and a later hidePreloader call act on the same dialog. The activity-result and execute2 hooks do
 * nothing here.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.CustomPromptDialog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.email.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AlertDialog的处理器
 * 
 */
public class DialogHandler extends JsBridgeHandler {
	/**
	 * Action name that handle dispatches on, set by the constructor; being static, it is one value
	 * shared by all instances.
	 */
	private static String actionName;
	public DialogHandler(WVJBWebViewClient.WVJBResponseCallback callback, String action) {
		super(callback);
		actionName = action;
	}

	@Override
	public void handle(WebBrowserFragment host, JSONObject json) {
		JSONObject jsonObject = json.optJSONObject("parameters");
		// Without parameters nothing happens, except hidePreloader, which reads none.
		if (jsonObject != null || actionName.equals("hidePreloader")) {
			// An action name matching none of these branches falls through, so the page gets no
			// reply.
			if (actionName.equals("alert")) {
				showAlert(host, jsonObject);
			} else if (actionName.equals("confirm")) {
				showConfirm(host, jsonObject);
			} else if (actionName.equals("prompt")) {
				showPrompt(host, jsonObject);
			} else if (actionName.equals("showPreloader")) {
				togglePreloader(host, jsonObject, true);
			} else if (actionName.equals("hidePreloader")) {
				// Passes null for the parameters because the hide path reads none.
				togglePreloader(host, null, false);
			} else if (actionName.equals("toast")) {
				showToast(host, jsonObject);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	/**
	 * The dispatcher makes a new handler for every call, so the preloader is kept on the host
	 * page, where the later hidePreloader call finds it.
	 */
	ProgressDialog progressDialog;
	private void showToast(WebBrowserFragment host, JSONObject json) {
		// A missing time gives 0; only values above 2 choose the long toast, e.g. time 3 is long
		// while time 2 or 0 is short. A toast sends no reply to the page.
		int time = json.optInt("time");
		String text = json.optString("text");
		if(time > 2){
			ToastUtils.showLong(host.getContext(), text);
		}else{
			ToastUtils.showShort(host.getContext(), text);
		}
	}

	/**
	 *
	 * 功能描述:加载数据对话框
	 *
	 */
	private void togglePreloader(WebBrowserFragment host, JSONObject json, boolean isShow) {
		Activity activity = host.getActivity();
		if (activity != null) {
			// Loads the host's stored dialog first, so showProgressDialog can see whether one is
			// already showing and the hide branch can dismiss a dialog made by an earlier handler.
			progressDialog = host.preloader;
			if (isShow) {
				// json is non-null here, since handle only reaches showPreloader when parameters
				// exist; a missing text gives null, which hides the text line.
				String text = (String)json.opt("text");
				showProgressDialog(activity, text);
			}else{
				if(progressDialog != null ){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			// Stores the current dialog back on the host, null after a hide, so the next handler
			// sees the new state.
			host.preloader = progressDialog;
		}
	}
	/**
	 *
	 * 功能描述:显示一个标题，内容和单按钮的AlertDialog
	 *
	 */
	private void showAlert(WebBrowserFragment host, JSONObject json) {
		CustomDialog.Builder builder = new CustomDialog.Builder(host.getActivity());

		String title = json.optString("title");
		String message = json.optString("message");
		String buttonName = json.optString("buttonName");
		// The title is set only when non-empty, so an empty or absent title leaves the builder's
		// default.
		if (!StringUtil.isEmptyOrNull(title))
			builder.setTitle(title);

		builder.setMessage(message)
				.setPositiveButton(buttonName,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// The alert reply is an empty string, sent before the dialog
								// closes.
								sendResult("");
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 *
	 * 功能描述: 显示一个确定按钮和一个取消按钮的对话框
	 *
	 */
	private void showConfirm(WebBrowserFragment host, JSONObject json) {
		CustomDialog.Builder builder = new CustomDialog.Builder(host.getActivity());
		String title = json.optString("title");
		String message = json.optString("message");
		String positiveButton = json.optString("positiveButton");
		String negativeButton = json.optString("negativeButton");
		if (!StringUtil.isEmptyOrNull(title))
			builder.setTitle(title);

		builder.setMessage(message)
				.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirm answers 1 for the positive button and 0 for the negative
								// one.
								sendResult(1);
								dialog.cancel();
							}
						})
				.setNegativeButton(negativeButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendResult(0);
								dialog.cancel();
							}
						}).create().show();
	}

	private void showPrompt(WebBrowserFragment host, JSONObject json) {

		// A missing activity or an absent or empty buttonLabels array means no dialog and no
		// reply.
		Activity activity = host.getActivity();
		if (activity != null) {
			String title = json.optString("title");
			String message = json.optString("message");
			JSONArray jsonArr = json.optJSONArray("buttonLabels");
			if (jsonArr != null && jsonArr.length() > 0) {
				CustomPromptDialog.Builder builder = new CustomPromptDialog.Builder(
						activity).setMessage(message).setTitle(title);

				// Label 0 goes on the negative button and label 1 on the positive one; optString
				// yields an empty string for a missing index, so a one-label array gives only a
				// negative button.
				String negativeButton = jsonArr.optString(0);
				String positiveButton = jsonArr.optString(1);

				if (!StringUtil.isEmptyOrNull(negativeButton)) {
					builder.setNegativeButton(negativeButton,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									// Reply looks like {buttonIndex: "0", value: typed text}; the
									// cast depends on the builder creating a CustomPromptDialog.
									Map<String, String> result = new HashMap<String, String>();
									result.put("buttonIndex", "0");
									result.put("value",
											((CustomPromptDialog) dialog)
													.getEditText());
									sendMapResult(result);
									dialog.dismiss();
								}
							});
				}

				if (!StringUtil.isEmptyOrNull(positiveButton)) {
					builder.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									Map<String, String> result = new HashMap<String, String>();
									result.put("buttonIndex", "1");
									result.put("value",
											((CustomPromptDialog) dialog)
													.getEditText());
									sendMapResult(result);
									dialog.dismiss();
								}
							});
				}

				builder.create().show();
			}
		}
	}

	

	/**
	 * send the map result to the callback function
	 *
	 */

	private void sendMapResult(Map<String, String> result) {
		// Wraps the map in a Jmodel with error code "0" and a success description, then sends its
		// JSON text.
		Jmodel jm = new Jmodel();
		jm.setError_code("0");
		jm.setError_description("成功");
		jm.setData(result);
		callback.callback(jm.toJson());
	}

	/**
	 * send the result to the callback function
	 *
	 */
	private void sendResult(Object s) {
		// With no callback the reply is skipped.
		if (callback != null) {
			callback.callback(s);
		}
	}

	private void showProgressDialog(Activity activity, String msg) {
		// While the dialog shows, later showPreloader calls neither show another nor change its
		// text.
		if (progressDialog == null || !progressDialog.isShowing()) {
			 // Full-screen style; the custom layout set below holds the text view for msg.
			 progressDialog = new ProgressDialog(activity, R.style.ckp_FullScreenDialog);
			 progressDialog.setCancelable(false);
			 progressDialog.setCanceledOnTouchOutside(true);
			 progressDialog.show();
			 progressDialog.setContentView(R.layout.galnovex_progress_dialog);
			
			 TextView textView = (TextView)progressDialog.findViewById(R.id.dialog_text);
			 // Empty or null msg hides the text line; otherwise the line shows msg.
			 if(!TextUtils.isEmpty(msg))
			 {
					textView.setVisibility(View.VISIBLE);
					textView.setText(msg);
			 }
			 else
			 {
					textView.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	public void execute2() {

	}
}
