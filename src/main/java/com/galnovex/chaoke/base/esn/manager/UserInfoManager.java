/*
 * Keeps the signed-in user's session state in one process-wide instance backed by the default
 * SharedPreferences. The login info is stored as JSON under "login_info", user data under a plain
 * key and a user/space key, and the space list under "qz_info", alongside the session code, socket
 * code and login time. Most getters return the in-memory copy and fill it from preferences on
 * first use, and many setters change LoginInfo and then rewrite the whole JSON through
 * updateLoginInfo. Two locked maps cache the job number and invite permission per user and space;
 * they are filled by async requests that answer through ResultCallback. Logout clears preferences,
 * drops the instance and clears the app databases.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.data.UserActiveData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.helper.RequestHelper;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.inject.UserInjectManager;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ShortcutBadgerUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.InvitePermissionRespBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;
import com.galnovex.chaoke.base.esn.vo.QrcodeConfiguredParams;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.SwitchQz;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息管理类
 */
public class UserInfoManager {

	/** 权限有/无/未知 */
	public static class Permission {
		/**
		 * Values stored in mHasInvitePermissionMap and passed to callbacks; UNKNOWN is only
		 * reported when the request fails and no cached value was delivered first.
		 */
		public static final int UNKNOWN = 0;
		public static final int YES = 1;
		public static final int NO = 2;
	}
	/**
	 * The constructor always leaves this non-null, but setLoginInfo stores whatever it is given,
	 * and only some getters guard against null.
	 */
	private LoginInfo mLoginInfo;
	/**
	 * Cached user data that getUserInfo reloads whenever its muid differs from the login muid.
	 */
	private UserData mUserData;
	/**
	 * Null means not loaded yet; getQzList fills it from "qz_info", while getQzName only uses it
	 * if it is already set.
	 */
	private List<QuanziData> mQzs;

	/**
	 * 0 marks "not loaded"; getLoginTime then reads "login_time" from preferences.
	 */
	private long mLoginTime;
	private String mSessionCode;
	private String mSocketCode;
	/**
	 * Held in memory only, so it is gone when a new instance is built.
	 */
	private String token;

	private String mDefaultAvatar = ESNUrlConstants.APP_DEFAULT_AVATAR;
	private String mDefaultGroupAvatar = ESNUrlConstants.APP_DEFAULT_GROUP_AVATAR;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile UserInfoManager INSTANCE;
	private boolean multiLoginStatus;
	/**
	 * Held in memory only; -1 until setQunzuId is called.
	 */
	private int qunzuId = -1;// 判断微信里面的是不是群组

	/**
	 * key:userid_qzid, value:jobnumber
	 */
	private final Map<String, String> mJobNumberMap;
	/**
	 * key:userid_qzid, value:Permission
	 */
	private final Map<String, Integer> mHasInvitePermissionMap;

	/**
	 * If "login_info" is absent or parses to null, an empty LoginInfo is used, so getters that
	 * skip null checks still work before login.
	 */
	private UserInfoManager() {
		mLoginInfo = GsonUtils.toObject(PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance())
				.getString("login_info", null), LoginInfo.class);
		if (mLoginInfo == null) {
			mLoginInfo = new LoginInfo();
		}

		mJobNumberMap = new HashMap<String, String>();
		mHasInvitePermissionMap = new HashMap<String, Integer>();
	}

	/**
	 * The outer check avoids locking on every call, and the inner check stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static UserInfoManager getInstance() {
		if (null == INSTANCE) {
			synchronized (UserInfoManager.class) {
				if (null == INSTANCE) {
					INSTANCE = new UserInfoManager();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * With isUpdate false, preferences keep the old JSON, so a new instance reloads the previous
	 * info unless a later setter persists.
	 */
	public void setLoginInfo(LoginInfo info, boolean isUpdate) {
		mLoginInfo = info;
		if (isUpdate) {
			updateLoginInfo();
		}
	}

	public LoginInfo getLoginInfo() {
		return mLoginInfo;
	}

	/**
	 * Falls back to the loaded space list only when the stored name is empty. The loop does not
	 * break, so each matching entry persists its name. Example: stored name "", qzId 5, and mQzs
	 * holding id 5 named "A" gives a return value of "A" and stores it.
	 */
	public String getQzName() {
		String qzname = mLoginInfo.getQzName();
		if (TextUtils.isEmpty(qzname) && mQzs != null) {
			for (QuanziData q : mQzs) {
				if (q.getId() == getQzId()) {
					qzname = q.getShortName();
					setQzName(qzname);
				}
			}
		}
		return qzname;
	}

	public void setQzName(String qzname) {
		mLoginInfo.setQzName(qzname);
		updateLoginInfo();
	}

	/**
	 * Runs on the shared pool because getQzList may parse the stored JSON and setQzName writes
	 * preferences.
	 */
	public void updateQzNameAsync() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				updateQzName();
			}
		});
	}

	/**
	 * Unlike getQzName, this loads the list through getQzList; if no entry matches the current id,
	 * the stored name stays as it was.
	 */
	private void updateQzName() {
		List<QuanziData> qzlist = getQzList();
		QuanziData curQz = null;
		if (qzlist != null && qzlist.size() > 0) {
			for (QuanziData q : qzlist) {
				if (q.getId() == getQzId()) {
					curQz = q;
					break;
				}
			}
		}
		if (curQz != null) {
			setQzName(curQz.getShortName());
		}
	}

	public String getAccessToken() {
		return mLoginInfo.getAccessToken();
	}

	public boolean isAdmin() {
		return mLoginInfo.isAdmin();
	}

	// 是否是域外空间
	public boolean isOuterSpace() {
		// Only a qz_state of exactly "1" counts; null or any other value gives false.
		return ("1".equals(mLoginInfo.getQz_state()) ? true : false);
	}

	public boolean isQzQcShow() {
		return mLoginInfo.isQzQcShow();
	}

	/**
	 * Changes memory only; preferences keep the old flag until some later call runs
	 * updateLoginInfo.
	 */
	public void setIsQzQcShow(boolean isqzqcshow) {
		mLoginInfo.setQzQcShow(isqzqcshow);
	}

	public String getLoginEmail() {
		return mLoginInfo == null ? null : mLoginInfo.email();
	}

	public void setIsAdmin(boolean isAdmin) {
		mLoginInfo.setAdmin(isAdmin);
		updateLoginInfo();
	}

	/**
	 * Returns -1 when login info is null, the same sentinel getQzId uses.
	 */
	public int getMuserId() {
		return mLoginInfo == null ? -1 : mLoginInfo.getMuid();
	}

	@Deprecated
	public int getUserId() {
		return mLoginInfo.getUserId();
	}

	public String getUserName() {
		return getUserInfo().getName();
	}

	/**
	 * Takes the first avatar and asks for the middle size. Example: "x/a.thumb.jpg" becomes
	 * "x/a.middle.jpg", and "x/a" becomes "x/a.middle.jpg". replace changes every "thumb.jpg" in
	 * the string, and an empty or null value is returned as is.
	 */
	public String getAvatar() {
		String avatar = getUserInfo().getAvatars()[0];
		if (!TextUtils.isEmpty(avatar)) {
			if (avatar.endsWith("thumb.jpg")) {
				avatar = avatar.replace("thumb.jpg", "middle.jpg");
			} else {
				avatar = avatar + ".middle.jpg";
			}
		}
		return avatar;
	}

	public String getLoginName() {
		return mLoginInfo.getLoginName();
	}

	/**
	 * 是否是夏令营
	 * 
	 * @return boolean
	 */
	public boolean isSummerSpace() {
		// Arrays.binarySearch only finds the id if SUMMER_CAMP is sorted ascending; a non-negative
		// index means found.
		return Arrays.binarySearch(ESNConstants.SUMMER_CAMP, getQzId()) >= 0;
	}

	public int getQzId() {
		return mLoginInfo == null ? -1 : mLoginInfo.getQzId();
	}

	/**
	 * Compares decimal text: "12" matches qzId 12, but "012" does not.
	 */
	public boolean isCurrentQz(String qzId) {
		return StringUtil.isNotEmptyOrNull(qzId) && qzId.equals("" + getQzId());
	}

	public void setQzId(int qzid) {
		// 切换企业的时候必须要清除缓存，并且更新当前企业ID缓存
		DatabaseManager.clearInstance();
		mLoginInfo.setQzId(qzid);
		updateLoginInfo();
	}

	public int getLeftDay() {
		return mLoginInfo.getLeftDay();
	}

	public void setLeftDay(int leftday) {
		mLoginInfo.setLeftDay(leftday);
		updateLoginInfo();
	}

	/**
	 * Needs a non-negative space id and a positive muid; the -1 sentinels from a null login info
	 * therefore fail here.
	 */
	public boolean isLoginInfoValid() {
		return mLoginInfo != null && mLoginInfo.getQzId() >= 0 && mLoginInfo.getMuid() > 0;
	}

	public boolean isExpire() {
		return mLoginInfo.isLeftDayAlter();
	}

	public void setLeftAlter(int leftday) {
		mLoginInfo.setLeftDayAlter(leftday);
		updateLoginInfo();
	}

	/**
	 * Serializes the whole LoginInfo each time. apply updates the in-memory preferences at once
	 * and writes the file in the background.
	 */
	public void updateLoginInfo() {
		PreferenceManager
				.getDefaultSharedPreferences(
						ESNBaseApplication.getInstance()).edit()
				.putString("login_info", GsonUtils.toJson(mLoginInfo)).apply();
	}

	/**
	 * Returns "" when the key is absent, while the constructor reads it with a null default.
	 */
	public String getLoginInfoFromPreference() {
		return PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).getString("login_info",
				"");
	}

	/**
	 * Stores an empty string instead of removing the key, and leaves mLoginInfo in memory
	 * untouched until clear drops the instance.
	 */
	public void clearLoginInfo() {
		PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit().putString("login_info", "")
				.apply();

		UserInjectManager.getInstance().onLogout();

	}

	/**
	 * The cache check compares only muid, so a space switch for the same user keeps the loaded
	 * data. On reload it tries "user_info_<muid>_<qzId>" (e.g. "user_info_7_3"), then "user_info",
	 * then "{}". A JSONException keeps the previous mUserData, which may be null.
	 */
	public UserData getUserInfo() {
		if (mUserData == null || mUserData.getMuid() != getMuserId()) {
			String ui = null;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance());
			ui = sp.getString("user_info" + "_" + getMuserId() + "_" + getQzId(), null);
			if (TextUtils.isEmpty(ui)) {
				ui = sp.getString("user_info", new JSONObject().toString());
			}
			try {
				mUserData = UserData.newInstance(ui);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mUserData;
	}

	/**
	 * Replaces the cache and writes it under both keys right away.
	 */
	public void setUserInfo(UserData userData) {
		this.mUserData = userData;
		updateUserInfo();
	}

	/**
	 * Persists the current mUserData, which must be non-null because toString is called on it.
	 */
	public void updateUserInfo() {
		updateUserInfo(mUserData);
	}

	/**
	 * Writes both the plain and the scoped key with apply: the preferences hold them at once (a
	 * getUserInfo reload right after reads them), and the file is written in the background.
	 */
	private void updateUserInfo(final UserData userData) {
		String uds = userData.toString();
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit();
		edit.putString("user_info", uds);
		// The scoped key takes the muid from userData itself but the space id from login info, so
		// data saved before a space switch lands under the new space.
		edit.putString("user_info" + "_" + userData.getMuid() + "_" + getQzId(), uds);
		edit.apply();
	}

	/** 用户企业关系key */
	public String getUserInQzKey() {
		// Key format "<muid>_<qzId>", e.g. "7_3"; it is shared by both permission and job-number
		// caches.
		return getUserInfo().getMuid() + "_" + getQzId();
	}

	/** 用户企业关系key */
	private String getUserInQzKey(int qzId) {
		// A qzId of 0 or less falls back to the current space: with current space 3,
		// getUserInQzKey(0) gives "7_3".
		return getUserInfo().getMuid() + "_" + (qzId <= 0 ? getQzId() : qzId);
	}

	/**
	 * 获取工号
	 */
	public void getJobNumber(final ResultCallback<String> jobNumberCallback) {
		// A null callback sends no request. A cache hit answers code 1 at once on the caller's
		// thread. The lock is released before the request, so two concurrent misses both fetch.
		// The key is computed again when the response arrives, so a space switch in between stores
		// the value under the new space.
		if (jobNumberCallback != null) {
			synchronized (mJobNumberMap) {
				if (mJobNumberMap.containsKey(getUserInQzKey())) {
					jobNumberCallback.onResult(1, mJobNumberMap.get(getUserInQzKey()));
					return;
				}
			}
			getMyInfo(new ResultCallback<String>() {

				@Override
				public void onResult(int code, String resp) {
					Jmodel<User> jmodel = GsonUtils.getJmodel(resp, User.class);
					if (RequestHelper.isOK(jmodel)) {
						User user = jmodel.getData();
						if (user == null) {
							// Code 4 is reported for both a failed response and a response without
							// user data.
							jobNumberCallback.onResult(4, null);
						} else {
							synchronized (mJobNumberMap) {
								mJobNumberMap.put(getUserInQzKey(), user.getJobNumber());
							}
							jobNumberCallback.onResult(1, user.getJobNumber());
						}
					} else {
						jobNumberCallback.onResult(4, null);
					}
				}
			});

		}
	}

	/**
	 * Always reports code 1 with the raw response text, whatever the server returned; parsing and
	 * error checks are left to the caller, as getJobNumber does.
	 */
	public void getMyInfo(final ResultCallback<String> callback) {
		if (callback != null) {
			MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {

				@Override
				public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
				}

				@Override
				public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String rtmsg) {
					callback.onResult(1, rtmsg);
				}
			};
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_MY_MEMEBER_INFO_NEW,
					null, taskListener);
		}
	}

	/**
	 * A null or empty array yields an empty list and stores "" or "[]". commit writes
	 * synchronously, so the list is on disk when this returns.
	 */
	public void setQzList(JSONArray qzarr) {
		List<QuanziData> qzs = new ArrayList<QuanziData>();
		if (qzarr != null && qzarr.length() != 0) {
			for (int i = 0, size = qzarr.length(); i < size; i++) {
				QuanziData qz = new QuanziData(qzarr.optJSONObject(i));
				qzs.add(qz);
				if (qz.getId() == getQzId()) {
					setQzName(qz.getShortName());
				}
			}
		}
		mQzs = qzs;
		PreferenceManager
				.getDefaultSharedPreferences(ESNBaseApplication.getInstance())
				.edit()
				.putString("qz_info", qzarr != null ? qzarr.toString() : "")
				.commit();
	}

	/**
	 * Reads preferences only while mQzs is null. A missing, empty or unparseable value leaves an
	 * empty list cached, which is not re-read until a setQzList call replaces it.
	 */
	public List<QuanziData> getQzList() {
		if (mQzs == null) {
			String qzliststr = PreferenceManager
					.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).getString("qz_info", null);
			List<QuanziData> qzlist = new ArrayList<QuanziData>();
			if (qzliststr != null && !TextUtils.isEmpty(qzliststr)) {
				try {
					JSONArray qzarr = new JSONArray(qzliststr);
					for (int i = 0; i < qzarr.length(); i++) {
						QuanziData qz = new QuanziData(qzarr.optJSONObject(i));
						qzlist.add(qz);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mQzs = qzlist;
		}
		return mQzs;
	}

	/**
	 * qzs must be non-null because the loop walks it. It is saved as Gson JSON, unlike the other
	 * overload, which saves the server array text.
	 */
	public void setQzList(List<QuanziData> qzs) {
		mQzs = qzs;
		for (QuanziData q : mQzs) {
			if (q.getId() == getQzId()) {
				setQzName(q.getShortName());
			}
		}
		PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit()
				.putString("qz_info", GsonUtils.toJson(mQzs)).commit();
	}

	/**
	 * Stops at the first match; if none matches, the stored name is kept.
	 */
	public void updateCurrentQzName(List<Quanzi> qzlist) {
		for (Quanzi qz : qzlist) {
			if (qz.getQzId() == getQzId()) {
				setQzName(qz.getShortName());
				break;
			}
		}
	}

	/**
	 * Null and empty both count as unset, so an empty stored value is read from preferences again
	 * on every call.
	 */
	public String getSessionCode() {
		if (TextUtils.isEmpty(mSessionCode)) {
			mSessionCode = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance())
					.getString("sesscode", null);
		}
		return mSessionCode;
	}

	public void setSessionCode(String code) {
		mSessionCode = code;
		PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit()
				.putString("sesscode", code).commit();
	}

	public String getSocketCode() {
		if (TextUtils.isEmpty(mSocketCode)) {
			mSocketCode = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance())
					.getString("im_socket_code", null);
		}
		return mSocketCode;
	}

	public void setSocketCode(String socketCode) {
		mSocketCode = socketCode;
		PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit()
				.putString("im_socket_code", socketCode).commit();
	}

	/**
	 * A stored login time of 0 makes every call read preferences again.
	 */
	public long getLoginTime() {
		if (mLoginTime == 0) {
			mLoginTime = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance())
					.getLong("login_time", 0l);
		}
		return mLoginTime;
	}

	public void updateLoginTime() {
		mLoginTime = System.currentTimeMillis();
		PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance()).edit()
				.putLong("login_time", mLoginTime).commit();
	}

	/** 释放 */
	public void clear() {
		// Only drops the static reference: the next getInstance builds a fresh object from
		// preferences, while callers holding this object keep its state.
		INSTANCE = null;
	}

	/**
	 * 清除loginInfo文件
	 */
	public void clearLoginfoSp() {
		// Clears a separate preferences file named "login_info", not the "login_info" key in the
		// default preferences used elsewhere here.
		ESNBaseApplication.getContext().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().clear().commit();

	}

	/**
	 * 获取他人信息
	 * 
	 * @param qzid
	 * @param member_id
	 * @param listener
	 */
	public void requestUserActiveInfo(int qzid, int member_id, MAsyncTask.NewOnTaskListener listener) {

		// Both ids are sent as decimal strings, and the response is parsed into UserActiveData
		// before it reaches the listener.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("qz_id", String.valueOf(qzid));
		maps.put("member_id", String.valueOf(member_id));
		MAsyncTask.doGet(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.USER,
						ESNConstants.RequestInterface.INVOKE_USER_GET_MY_ACTIVE_INFO, maps,
						4),
				new CommonDataParser<UserActiveData>(UserActiveData.class), listener);
	}

	/**
	 * Updates the avatar in login info; getAvatar reads UserData instead, so it does not see this
	 * value.
	 */
	public void setUserAvatar(String avatar) {
		mLoginInfo.setAvatar(avatar);
		updateLoginInfo();
	}

	public int getQunzuId() {
		return qunzuId;
	}

	public void setQunzuId(int qunzuId) {
		this.qunzuId = qunzuId;
	}

	public String getQzUserRole() {
		return mLoginInfo != null ? mLoginInfo.getQz_user_type() : "";
	}

	/**
	 * Changes memory only; preferences keep the old role until updateLoginInfo runs.
	 */
	public void setQzUserRole(String userRole) {
		mLoginInfo.setQz_user_type(userRole);
	}

	public void setDealerModuleRole(int dealerModuleRole) {
		mLoginInfo.setDealer_module_role_control(dealerModuleRole);
	}

	public int getDealerModuleRole() {
		return mLoginInfo != null ? mLoginInfo.getDealer_module_role_control() : 0;
	}

	public boolean isDealerSpace() {

		// Any role other than "0" counts, including null or "": role "" returns true.
		if ("0".equals(getQzUserRole())) {
			return false;
		}
		return true;
	}

	public boolean isDealerSpaceAdmin() {

		return "1".equals(getQzUserRole());
	}

	public boolean isDealerSpaceDealer() {

		return "2".equals(getQzUserRole());
	}

	/** 是否可以发送邮件 */
	public boolean canSendEmail() {

		// Dealers need bit 16 in the module role. Example: role "2" with 18 (binary 10010) gives
		// 18 & 16 = 16, so true; with 15 it gives false. Any other role returns true.
		return !isDealerSpaceDealer() || (getDealerModuleRole() & 16) != 0;
	}

	public void switchSpaceAndSaveUserInfo(JSONObject content) {
		// Missing fields read as 0, except the two integration flags, which default to 1. Only the
		// first three setters persist, so the last four values reach preferences only on a later
		// updateLoginInfo.
		setIsAdmin(content.optInt("isadmin") > 0);
		setLeftAlter(content.optInt("leftDayAlter"));
		setLeftDay(content.optInt("leftDay"));
		setIsQzQcShow(content.optInt("qzQcShow") > 0);
		setQzUserRole(content.optString("qz_user_type"));
		setOnIntegrated3rd(content.optInt("isOnIntegrated", 1));
		setJoinOnIntegratedQz(content.optInt("isJoinIntegratedQz", 1));
	}

	/**
	 * Sets the qz id directly, clearing DatabaseManager first as setQzId does.
	 * Integer.parseInt throws NumberFormatException on non-numeric instance id or pattern strings.
	 * Everything is persisted once, at the end.
	 */
	public void switchSpaceAndSaveUserInfo(Quanzi qz, SwitchQz sz) {
		// With null login info the whole switch is skipped, including the DatabaseManager reset.
		if (getLoginInfo() != null) {
			DatabaseManager.clearInstance();
			getLoginInfo().setQzId(qz.getQzId());
			getLoginInfo().setQzName(qz.getShortName());

			getLoginInfo().setQz_instance_id(Integer.parseInt(sz.getQz_instance_id()));
			getLoginInfo().setQz_state(sz.getQz_state());
			getLoginInfo().setPattern(Integer.parseInt(sz.getPattern()));
			getLoginInfo().setIsOnCloudAccount(sz.getIsOnCloudAccount());
			getLoginInfo().setIsOnFeedType(sz.getIsOnFeedType());

			getLoginInfo().setAdmin(sz.getIsadmin() > 0);
			getLoginInfo().setLeftDayAlter(sz.getLeftDayAlter());
			getLoginInfo().setLeftDay(sz.getLeftDay());
			getLoginInfo().setQzQcShow(sz.getQzQcShow() > 0 ? true : false);
			getLoginInfo().setQz_user_type(String.valueOf(sz.getQz_user_type()));
			getLoginInfo().setIsOnIntegrated(sz.getIsOnIntegrated());
			getLoginInfo().setIsJoinIntegratedQz(sz.getIsJoinIntegratedQz());
			getLoginInfo().setDiworkType(sz.getDiworkType());
			updateLoginInfo();
		}
	}

	/**
	 * Set and read nowhere in this class.
	 */
	private QrcodeConfiguredParams qrcodeConfiguredParams;

	public void setDefaultAvatar(String defaultAvatar) {
		mDefaultAvatar = defaultAvatar;
	}

	public void setDefaultGroupAvatar(String defaultGroupAvatar) {
		mDefaultGroupAvatar = defaultGroupAvatar;
	}

	public String getDefaultAvatar() {
		return mDefaultAvatar;
	}

	public String getDefaultGroupAvatar() {
		return mDefaultGroupAvatar;
	}
	/**
	 * Held in memory only; false until set.
	 */
	public boolean getMultiLoginStatus() {
		return multiLoginStatus;
	}

	public void setMultiLoginStatus(boolean multiLoginStatus) {
		this.multiLoginStatus = multiLoginStatus;
	}

	/**
	 * 是否有会议邀请的权限
	 * 
	 * @param qzId
	 *            企业id
	 * @param permissionCallback
	 */
	public void getHasInvitePermission(final int qzId,
			final ResultCallback<Integer> permissionCallback) {
		// A cache hit answers code 1 at once and still refreshes from the network. The refresh
		// then updates the cache without a second callback, so a non-null callback is invoked
		// exactly once per call.
		if (permissionCallback != null) {
			boolean hasCache = false;
			synchronized (mHasInvitePermissionMap) {
				if (mHasInvitePermissionMap.containsKey(getUserInQzKey(qzId))) {
					permissionCallback.onResult(1, mHasInvitePermissionMap
							.get(getUserInQzKey(qzId)));
					hasCache = true;
				}
			}
			// hasCache is reassigned above, so a final copy is needed for the anonymous callback
			// to capture it.
			final boolean hasCacheFinal = hasCache;
			requestInvitePermission(qzId, new ResultCallback<InvitePermissionRespBean>() {
				@Override
				public void onResult(int code, InvitePermissionRespBean resp) {
					// The answer counts only with code 1, a parsed body, errorCode 0 and data
					// present; requestInvitePermission reports code 1 even when parsing yields
					// null.
					if (code == 1
							&& resp != null
							&& resp.getErrorCode() == 0
							&& resp.getData() != null) {
						// Only a hasPower of "1" means YES; any other value, null included, is
						// cached as NO.
						if (StringUtil.equals("1", resp.getData().getHasPower())) {// 有权限
							synchronized (mHasInvitePermissionMap) {
								mHasInvitePermissionMap.put(getUserInQzKey(qzId), Permission.YES);
							}
							if (!hasCacheFinal) {
								// 若通过缓存更新过界面，则这里就不更新了
								permissionCallback.onResult(1, Permission.YES);
							}
						} else {// 无权限
							synchronized (mHasInvitePermissionMap) {
								mHasInvitePermissionMap.put(getUserInQzKey(qzId), Permission.NO);
							}
							if (!hasCacheFinal) {
								// 若通过缓存更新过界面，则这里就不更新了
								permissionCallback.onResult(1, Permission.NO);
							}
						}
					} else {
						if (!hasCacheFinal) {
							// 若通过缓存更新过界面，则这里就不更新了
							permissionCallback.onResult(code, Permission.UNKNOWN);
						}
					}
				}
			});
		}
	}

	/**
	 * Changes memory only; the value is persisted only by a later updateLoginInfo.
	 */
	public void setOnIntegrated3rd(int isOnIntegrated) {
		mLoginInfo.setIsOnIntegrated(isOnIntegrated);
	}

	public void setJoinOnIntegratedQz(int isJoinIntegratedQz) {
		mLoginInfo.setIsJoinIntegratedQz(isJoinIntegratedQz);
	}
	public boolean isJoinOnIntegratedQz() {
		return mLoginInfo.isJoinIntegratedQz();
	}

	public boolean isOnIntegrated3rd() {
		return mLoginInfo.isOnIntegrated();
	}

	/**
	 * 查看当前用户是否角色设置中配置的邀请参会权限
	 */
	public void requestInvitePermission(int qzId, final ResultCallback<InvitePermissionRespBean> callback) {
		// Both outcomes are posted to the main handler, so the callback always runs on the main
		// thread. Errors pass through HttpManager.convertErrorCode with null data.
		if (callback != null) {
			Map<String, String> mParams = new HashMap<String, String>();
			// isAdmin is sent as "1" or "0" from QzCacheManager for the requested space, not from
			// this class's own isAdmin flag.
			mParams.put("isAdmin", "" + (QzCacheManager.getInstance().isQzAdmin(qzId) ? 1 : 0));
			mParams.put("qz_id", String.valueOf(qzId));
			HttpManager.doGetAsync(new HttpParam(UrlConsts.HAS_INVITE_PERMISSION, mParams, null),
					new IHttpCallback() {

						@Override
						public void onSuccess(String resultString, Object extra) {
							final InvitePermissionRespBean info =
									GsonUtils.toObject(resultString,
											InvitePermissionRespBean.class);
							ESNBaseApplication.getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									callback.onResult(1, info);
								}
							});
						}

						@Override
						public void onError(final HttpException error, Object extra) {
							ESNBaseApplication.getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									int errorCode =
											HttpManager.convertErrorCode(error.getErrorCode());
									callback.onResult(errorCode, null);
								}
							});
						}
					});
		}
	}

	/**
	 * Only the value 1 counts; a null login info also gives false.
	 */
	public boolean isOnCloudAccount() {// 金云授权用户
		return getLoginInfo() != null && getLoginInfo().getIsOnCloudAccount() == 1;
	}
	public boolean isOnFeedType() {
		return getLoginInfo() != null && getLoginInfo().getIsOnFeedType() == 1;
	}
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Any nonzero diwork type counts.
	 */
	public boolean isDiworkQz() {
		return getLoginInfo() != null && getLoginInfo().getDiworkType() != 0;
	}

	/**
	 * 退出
	 */
	public void logout() {
		// Order matters: clearLoginData drops this instance before the databases are cleared, so a
		// later getInstance starts from cleared preferences.
		ShortcutBadgerUtil.updateBadgeCount(0);
		//清除本地数据
		this.clearLoginData();
		//销毁App.db
		AppDb.clearInstance();
		AppPluginDb.clearInstance();
	}

	/**
	 * 清除SP登录信息
	 */
	public void clearLoginData() {
		// Uses InnerAPI.context rather than ESNBaseApplication, and commit writes islogin false
		// synchronously before the login info is cleared.
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(InnerAPI.context).edit();
		editor.putBoolean("islogin", false);
		editor.commit();
		// getInstance is static, so this clears whichever object is currently the instance, then
		// clear drops it.
		this.getInstance().clearLoginInfo();
		this.getInstance().clear();
	}

	public boolean hasTypeInQz() {// 分享到动态流的用户
		// Same check as isOnFeedType: only the value 1 counts.
		return getLoginInfo() != null && getLoginInfo().getIsOnFeedType() == 1;
	}
}
