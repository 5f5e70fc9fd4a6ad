/*
 * Opens the screen for a tapped push notification, switching the user's space first when the
 * notification belongs to another one. A positive "sender_id" extra marks a private message and
 * takes qz_id from the extras. Otherwise the JSON in "data" supplies the type, URL, ids and space
 * id. If the space matches the current one, openTarget runs at once. Otherwise a switch-space
 * request runs; its success triggers a user-info load, and that reply calls openTarget. openTarget
 * sets MainActivity.pendingTabIndex for most types, starts the chosen screen, with MainActivity as
 * fallback, and finishes.
 */
package com.selrivo.youpu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.selrivo.youpu.app.announce.AnnounceDetailActivity;
import com.selrivo.youpu.app.redpacket.RedPacketListActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.app.talk.TalkCouponActivity;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.chat.NoticeListActivity;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.cache2.QuanziEventPoster;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.selrivo.youpu.vo.AppData;
import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.manager.DatabaseManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.TalkRecord;
import com.galnovex.chaoke.micromail.ui.ViewMemailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity implements MAsyncTask.OnTaskListener {

	Context context;
	private String typeDetail;
	private String url;
	private String typeId;
	/**
	 * Set only from the extra; any value above 0 routes as a private message in both onCreate and
	 * openTarget.
	 */
	private int senderId;
	/**
	 * Parsed from the "id" field. It is used as the mail id, announcement id or feed id, or as the
	 * applyId URL parameter, depending on the type.
	 */
	private int applyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			context = this;
			String data = getIntent().getStringExtra("data");
			senderId = getIntent().getIntExtra("sender_id", 0);// 私信来源
			int qzId = 0;
			if (senderId > 0) {
				qzId = getIntent().getIntExtra("qz_id", 0);
			} else if (!TextUtils.isEmpty(data)) {
				// Expects the payload as an outer object whose "data" object holds the fields read
				// below. optInt gives 0 for a missing qz_id, which sends the user to MainActivity.
				JSONObject dataObj = new JSONObject(data);
				JSONObject content = dataObj.optJSONObject("data");
				typeDetail = content.optString("type_detail");
				url = content.optString("url");
				typeId = content.optString("type_id");
				qzId = content.optInt("qz_id");
				applyId = content.optInt("id");
			}
			// Examples: a qz_id of 0 or an absent one opens MainActivity; a qz_id equal to the
			// current space opens the target directly; any other positive value switches space
			// first.
			if (qzId > 0) {
				if (UserInfoManager.getInstance().getQzId() == qzId) {
					openTarget();
				} else {
					switchSpace(qzId);
				}
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void openTarget() {
		Intent intent = null;
		if (senderId > 0) {// 私信
			// A private message builds no intent, so the fallback below opens MainActivity with
			// tab 1 pending.
			MainActivity.pendingTabIndex = 1;
		} else if ("message_add".equals(typeDetail)) {
			intent = new Intent(context, ViewMemailActivity.class);
			// The mail id is passed as a String here, while announce_id and feed_id below are
			// passed as ints.
			intent.putExtra("mid", "" + applyId);
			MainActivity.pendingTabIndex = 2;
		} else if ("message_remind".equals(typeDetail)) {
			intent = new Intent(context, ViewMemailActivity.class);
			MainActivity.pendingTabIndex = 1;
			intent.putExtra("mid", "" + applyId);
		} else if ("announce_add".equals(typeDetail)) {
			MainActivity.pendingTabIndex = 2;
			intent = new Intent(context, AnnounceDetailActivity.class);
			intent.putExtra("announce_id", applyId);
		} else if ("announce_reply".equals(typeDetail)) {
			MainActivity.pendingTabIndex = 2;
			intent = new Intent(context, AnnounceDetailActivity.class);
			intent.putExtra("announce_id", applyId);
		} else if ("speech_add".equals(typeDetail)) {// 新动态
			MainActivity.pendingTabIndex = 0;
			intent = new Intent(context, FeedDetailActivity.class);
			intent.putExtra("feed_id", applyId);
		} else if ("speech_reply".equals(typeDetail)) {// 动态回复
			MainActivity.pendingTabIndex = 0;
			intent = new Intent(context, FeedDetailActivity.class);
			intent.putExtra("feed_id", applyId);
		} else if ("speech_like".equals(typeDetail)) {
			MainActivity.pendingTabIndex = 0;
			intent = new Intent(context, FeedDetailActivity.class);
			intent.putExtra("feed_id", applyId);
		} else if ("reply_praise".equals(typeDetail)) {// 赞回复
			MainActivity.pendingTabIndex = 0;
			intent = new Intent(context, FeedDetailActivity.class);
			intent.putExtra("feed_id", applyId);
		} else if ("speech_save".equals(typeDetail)) {// 转发动态
			MainActivity.pendingTabIndex = 0;
			intent = new Intent(context, FeedDetailActivity.class);
			intent.putExtra("feed_id", applyId);
		} else if ("redpacket_add".equals(typeDetail)) {// 新红包
			MainActivity.pendingTabIndex = 2;
			intent = new Intent(context, RedPacketListActivity.class);
		} else if ("vote_add".equals(typeDetail)) {// 新投票
			MainActivity.pendingTabIndex = 2;
			intent = new Intent(context, VoteActivity.class);
			intent.putExtra("forceRefresh", 1);
		} else if ("member_follow".equals(typeDetail)) {// 好友关注
			MainActivity.pendingTabIndex = 1;
			intent = new Intent();
			intent.setClass(context, ContactsGroupMemberActivity.class);
			intent.putExtra("type", 5);// 好友关注类型
			intent.putExtra("id", UserInfoManager.getInstance().getUserInfo().getMuid());
		} else if ("talk_state".equals(typeDetail)) {// 企业语音
			// Reads the last call record from the "talk" preferences. With none saved, intent
			// stays null and MainActivity opens with the pending tab left unchanged.
			SharedPreferences settings = getSharedPreferences("talk", Context.MODE_PRIVATE);
			String record_json = settings.getString("talk_record", null);
			if (!TextUtils.isEmpty(record_json)) {
				TalkRecord r_obj = GsonUtils.toObject(record_json, TalkRecord.class);
				MainActivity.pendingTabIndex = 2;
				intent = new Intent(context, TalkCallActivity.class);
				intent.putExtra("model", 3);
				intent.putExtra("session_id", r_obj.getSessionId());
				intent.putParcelableArrayListExtra("members", new ArrayList<>(r_obj.getMembers()));
			}
		} else if (typeDetail.equals("schedule_unread_add")) {// 日程安排
			intent = new Intent(context, NewScheduleActivity.class);
			intent.putExtra("other_member_id", UserInfoManager.getInstance().getMuserId());
			intent.putExtra("type_from", "from_notice");
		} else if (typeDetail.equals("notice_h5")) {
			if (TextUtils.isEmpty(url)) {
				MainActivity.pendingTabIndex = 1;
				intent = new Intent(context, NoticeListActivity.class);
			} else {
				// Looks up the app by type_id in the current space to style the browser's nav bar;
				// a null result leaves the default styling.
				AppData appData = DataCache.getInstance().findApp(UserInfoManager.getInstance().getQzId(), "" + typeId);
				intent = new Intent(this, WebBrowserActivity.class);
				String tokenStr = "token=" + UserInfoManager.getInstance().getAccessToken();
				tokenStr += "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn();
				tokenStr += "&applyId=" + applyId;
				tokenStr += "&vercode=" + ESNConstants.VERCODE;
				// For example, a URL already containing "?a=1" gets "&token=…" appended, and one
				// without a query gets "?token=…". The check is indexOf > 0, so only a "?" after
				// the first character counts.
				String finalUrl = url + (url.indexOf("?") > 0 ? "&" : "?") + tokenStr;
				intent.putExtra("url", EncryptUtil.sortUrlWithKT(finalUrl, true));
				if (appData != null) {
					intent.putExtra("nav_title", appData.getTitle());
					if (!TextUtils.isEmpty(appData.getNavColor())) {
						// The stored nav color must be in a form Color.parseColor accepts, such as
						// "#RRGGBB".
						intent.putExtra("nav_bg", Color.parseColor(appData.getNavColor()));
					}
					// A nav-show value of "2" hides the browser's nav menu.
					if ("2".equals(appData.getNavShow())) {
						intent.putExtra("extra_nav_hidden_menu", true);
					}
					intent.putExtra("supportHorizontal", appData.getSupportHorizontal());
				}
				intent.putExtra("nav_left_mode", "close");
			}
		} else if ("talk_send".equals(typeDetail)) {
			intent = new Intent(context, TalkCouponActivity.class);
		} else {// 跳转到通知通告列表
			MainActivity.pendingTabIndex = 1;
			intent = new Intent(context, NoticeListActivity.class);
		}
		// Reached for a private message and for talk_state without a saved record.
		if (intent == null) {
			intent = new Intent(context, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 切换空间
	 */
	private void switchSpace(int qzId) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("qzid", String.valueOf(qzId));
		// TaskMessage(0, qzId) carries the target space to onPostExecute, which checks what == 0
		// and reads obj back as the space id.
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, qzId), ESNConstants.InvokeRequestCategory.USER,
				ESNConstants.RequestInterface.INVOKE_USER_SWITCH_SPACE, postParams, this);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri) {
	}

	/**
	 * Requests the current user's info in the space now stored in UserInfoManager; the reply
	 * arrives in onPostExecute as INVOKE_USER_GET_USER_INFO_IN_QZ.
	 */
	private void loadUserInfo() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
		postParams.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		postParams.put("idtype", "id");
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, postParams,
				this);
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, String result) {
		try {
			switch (ri) {
			case INVOKE_USER_SWITCH_SPACE:
				JSONObject rootObj = new JSONObject(result);
				// A missing error_code reads as -1 and is treated as a failed switch.
				int errorCode = rootObj.optInt("error_code", -1);
				if (errorCode == 0) {
					//更新QZID
					if (msg.what == 0) {
						int qzId = (Integer) msg.obj;
						UserInfoManager.getInstance().setQzId(qzId);
						UserInfoManager.getInstance().setQzName("");
						//切换后需要重新加载
						DatabaseManager.clearInstance();
						FeedInfo.clear();
						//切换空间是成功的 
						UserInfoManager.getInstance().switchSpaceAndSaveUserInfo(rootObj);
						//保存角色
						LoginPrefs.getInstance().saveQzRole(qzId, rootObj.optString("qz_user_type"));
						//切换成功后刷新个人信息
						loadUserInfo();
						Quanzi quanzi = new Quanzi();
						quanzi.setQzId(qzId);
						QuanziEventPoster.postQuanzi(quanzi);
					} else {
						finish();
					}
				} else {
					ToastUtil.showToast(this, "切换空间失败");
					finish();
				}

				break;
			case INVOKE_USER_GET_USER_INFO_IN_QZ:
				//刷新 个人信息
				UserData.newInstance(result);
				FeedInfo.clear();
				// Uses typeDetail, url, typeId and applyId as parsed in onCreate, since they are
				// kept on this instance across the two requests.
				openTarget();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// A JSON error is only logged; no finish() is called, so the activity stays open.
			e.printStackTrace();
		}
	}

}
