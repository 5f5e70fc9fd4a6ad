/*
 * Turns an app-business message entity into a navigation action. router checks the entity's extend
 * type first, then whether it has a URL, then its numeric from type. It then opens a system VIEW
 * intent, a web page whose address is resolved through ESNUIRouter, or a project, schedule, mail
 * or dudu page through the page provider, usually followed by click and view data-collection
 * events. A confirmation dialog can switch space through the API provider and, on success, run the
 * same routing again. Separate helpers join meetings and build meeting and task URLs by passing
 * query parameters to HttpManager2.buildGetUrl.
 */
package com.galnovex.sns.im.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * -通用业务路由工具类
 */
public class AppBusinessUIRouter {
	/**
	 * Created eagerly when the class loads, so getInstance needs no lazy check; the instance holds
	 * no mutable state.
	 */
	private static final AppBusinessUIRouter instance = new AppBusinessUIRouter();

	private AppBusinessUIRouter() {
	}

	public static synchronized AppBusinessUIRouter getInstance() {
		return instance;
	}

	/**
	 * 会议
	 */
	public static final int MEETING_TYPE = 1002;
	/**
	 * 任务
	 */
	public static final int TASK_TYPE = 1046;
	/**
	 * 项目
	 */
	public static final int PROJECT_TYPE = 180;
	/**
	 * 日程
	 */
	public static final int SCHEDULE_TYPE = 25;
	/**
	 * 云邮
	 */
	public static final int WMAIL_TYPE = 55;
	/**
	 * 嘟嘟
	 */
	public static final int DUDU_TYPE = 185;

	/**
	 * 通用消息路由
	 */
	public void viewPageOnRouter(final Context context, final YYAppBusinessEntity yyAppBusinessEntity) {
		// The public entry only delegates to router; no space switch is attempted on this path.
		router(context, yyAppBusinessEntity);
	}

	/**
	 * Builds a two-button dialog whose message formats switch_space_msg with title. The positive
	 * button parses the entity's space id, asks the API provider to switch to it, and on success
	 * routes the same entity, so navigation happens after the switch; errors are shown as a short
	 * toast.
	 */
	private void showSwitchSpaceDialog(final Context context,
		final YYAppBusinessEntity yyAppBusinessEntity, String title) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.switch_space_title));
		builder.setMessage(context.getResources().getString(R.string.switch_space_msg, title)
		);
		builder.setPositiveButton(R.string.ok,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YYIMUIProviderHandler.getInstance().getEsnApieProvider().switchSpace(JUMPHelper.safeParseInt(IMHelper.getQzid(yyAppBusinessEntity.getQz_id())), new YYIMCallBack() {

						@Override
						public void onSuccess(Object data) {
							router(context, yyAppBusinessEntity);
						}

						@Override
						public void onProgress(int progress, String msg) {

						}

						@Override
						public void onError(int code, String error) {
							ToastUtil.showShort(context, error);
						}
					});
					// Dismissed as soon as the switch request is sent, without waiting for its
					// callback.
					dialog.dismiss();
				}
			});

		// The cancel listener performs no action of its own.
		builder.setNegativeButton(R.string.cancel,
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		builder.create().show();
	}

	/**
	 * Branch order decides the target: extend type is tested before URL, and URL before from type,
	 * so an entity with from type 180 that also carries a URL takes the URL branch, not the
	 * project page. Example: extend type "text", empty URL and a from type parsing to 25 reach the
	 * schedule detail page. If no branch matches, nothing is opened.
	 */
	private void router(Context context, YYAppBusinessEntity yyAppBusinessEntity) {


		// Scheme messages go to whatever app handles the URL through an ACTION_VIEW intent; any
		// exception, such as no matching activity, is caught and only printed, so the tap then
		// does nothing visible.
		if (yyAppBusinessEntity.getExtend_type().equals("schemeMessage")) {
			if (yyAppBusinessEntity.getFrom_type().equals("-10001")) {
				// From type -10001 also records a batch click event keyed -110 with the sender id.
				DataCollectionManager.getInstance().batchCollectionData("-110", "click", yyAppBusinessEntity.getFrom_id() + "");
			}
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(yyAppBusinessEntity.getUrl());
				intent.setData(content_url);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (yyAppBusinessEntity.getExtend_type().equals("cloudApprovalMessage") || yyAppBusinessEntity.getExtend_type().equals("lightAppMessage")) {
			// 云审批、轻应用消息：获取第三方应用地址后打开
			ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(yyAppBusinessEntity.getQz_id()), yyAppBusinessEntity.getUrl(), new YYIMCallBack<String>() {

				@Override
				public void onSuccess(String data) {

					// Opened with -1 in the two positions where the project branch passes the
					// parsed from type and from id.
					YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, data, -1, -1);
				}

				@Override
				public void onProgress(int progress, String msg) {

				}

				@Override
				public void onError(int code, String error) {

					ToastUtil.showShort(context, error);
				}
			});
			// Only cloud approval messages record click and view events here; light app messages
			// open without collection.
			if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type()) && yyAppBusinessEntity.getExtend_type().equals("cloudApprovalMessage")) {
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "click", "0");
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "view", "0");
			}

		} else if (!TextUtils.isEmpty(yyAppBusinessEntity.getUrl())) {
			// 带地址的消息：获取第三方应用地址后打开
			ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(yyAppBusinessEntity.getQz_id()), yyAppBusinessEntity.getUrl(), new YYIMCallBack<String>() {

				@Override
				public void onSuccess(String data) {

					// Here events are recorded only after the address resolves, as batch events
					// tagged message|chat_message, and only when extend type is non-empty. onError
					// is empty, so a failed lookup shows nothing to the user.
					YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, data, -1, -1);
					if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type())) {
						DataCollectionManager.getInstance().batchCollectionData(yyAppBusinessEntity.getFrom_type(), "click",
							"0", "message|chat_message");
						DataCollectionManager.getInstance().batchCollectionData(yyAppBusinessEntity.getFrom_type(), "view",
							"0", "message|chat_message");
					}
				}

				@Override
				public void onProgress(int progress, String msg) {

				}

				@Override
				public void onError(int code, String error) {

				}
			});

		} else if (JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()) == PROJECT_TYPE) {
			// The project URL comes from getEsnProjectUrl, with from type and from id passed as
			// ints alongside it.
			YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnProjectUrl(yyAppBusinessEntity), JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()), JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_id()));
			if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type())) {
				// Each numeric-type branch records the same click-then-view pair with "0" when
				// extend type is non-empty.
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "click", "0");
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "view", "0");
			}
		} else if (JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()) == SCHEDULE_TYPE) {
			// 日程
			YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleDetailPage(context, JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_id()), JUMPHelper.safeParseInt(IMHelper.getQzid(yyAppBusinessEntity.getQz_id())), null, null, yyAppBusinessEntity.getUserid());
			if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type())) {
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "click", "0");
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "view", "0");
			}
		} else if (JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()) == WMAIL_TYPE) {
			// 云邮
			YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewMemailDetailPage(context, Integer.parseInt(IMHelper.getQzid(yyAppBusinessEntity.getQz_id())), JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_id()));
			if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type())) {
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "click", "0");
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "view", "0");
			}
		} else if (JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()) == DUDU_TYPE) {
			// 嘟嘟
			YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewDuduInfoPage(context, JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_id()));
			if (!TextUtils.isEmpty(yyAppBusinessEntity.getExtend_type())) {
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "click", "0");
				DataCollectionManager.getInstance().collectionData(yyAppBusinessEntity.getFrom_type(), "view", "0");
			}
		}
	}

	/**
	 * Returns the project hash route with p_id set to the from id, or an empty string for any
	 * other from type. For example, from id 42 yields PROJECT_URL_PREFIX +
	 * "#ProjectManageView?p_id=42".
	 */
	private String getEsnProjectUrl(YYAppBusinessEntity yyAppBusinessEntity) {
		String webPageUrl = "";
		if (JUMPHelper.safeParseInt(yyAppBusinessEntity.getFrom_type()) == PROJECT_TYPE) {
			// 项目
			webPageUrl = ESNUrlConstants.PROJECT_URL_PREFIX + "#ProjectManageView?p_id=" + yyAppBusinessEntity.getFrom_id();
		}
		return webPageUrl;
	}


	/**
	 * 加入会议
	 * @param meetingUrl  会议地址
	 * @param code   会议code
	 */
	public void startMeeting(String meetingUrl, String code){
		// Passes both arguments unchanged to the API provider's joinMeeting.
		YYIMUIProviderHandler.getInstance().getEsnApieProvider().joinMeeting(meetingUrl,code);


	}


	/**
	 * 构建视频会议的链接
	 * @param url 会议页面地址
	 * @param code 会议code
	 * @param targetMucId 群ID
	 * @param currentQzId 空间ID
	 * @return 带参数的会议链接
	 */
	public String buildMeetingUrl(String url, String code ,String targetMucId,String currentQzId) {
		// Sets five query parameters, with appId fixed to MEETING_TYPE (1002) and source fixed to
		// "1"; a HashMap keeps no insertion order.
		Map<String, String> pairs = new HashMap<String,String>();
		pairs.put("code",code);
		pairs.put("appId",MEETING_TYPE+"");
		pairs.put("targetMucId",targetMucId);
		pairs.put("currentQzId",currentQzId);
		pairs.put("source","1");
		String urlPath = HttpManager2.buildGetUrl(url, pairs);
		return urlPath;
	}



	/***
	 * 构建任务Url
	 * @param url   h5页面地址
	 * @param targetMucId  群ID
	 * @param qzId  空间ID
	 * @return 带参数的任务链接
	 */
	public String buildTaskUrl(String url, String targetMucId, String qzId) {
		Map<String, String> pairs = new HashMap<String, String>();
		// The access token is read from UserInfoManager at call time and embedded in the returned
		// URL.
		pairs.put("token", UserInfoManager.getInstance().getAccessToken());
		pairs.put("qzid", qzId);
		pairs.put("targetMucId", targetMucId);
		String urlPath = HttpManager2.buildGetUrl(url, pairs);
		return urlPath;
	}
}
