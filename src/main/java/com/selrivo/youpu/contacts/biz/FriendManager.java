/*
 * Friend lookups come from two sources: local roster entries converted to UserData, and two server
 * queries, by phones/email or by member ids. Each server query parses its result with Gson and
 * posts an int status code plus data to the main thread. Codes seen here are 1 for success, 2 for
 * no parameters (delivered at once on the caller's thread), 4 for a null response, 5 for an error
 * without an exception, and otherwise a code converted from the exception.
 * setFriendInviteTimestamp stores the baseline from which asyncGetIncrementFriendInviteCount
 * counts new friends.
 */
package com.selrivo.youpu.contacts.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.CertificatedCompanyData;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendManager {

	private static FriendManager sInstance;
	/**
	 * Shared-preference keys.
	 */
	private static final String FRIEND_INVITE_TIMESTAMP = "friend_invite_timestamp";
	private static final String FRIEND_INVITE_COUNT = "friend_invite_count";

	private FriendManager() {

	}

	public static FriendManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (FriendManager.class) {
			if (sInstance != null) {
				return sInstance;
			}
			sInstance = new FriendManager();
			return sInstance;
		}
	}

	/**
	 * search friend by key
	 * 
	 * @param key
	 * @return
	 */
	public List<UserData> queryMyFriends(String key){
		List<YYRoster> rosters;
		// A null or empty key returns every roster entry instead of filtering.
		if (TextUtils.isEmpty(key)) {
			rosters = YYIMRosterManager.getInstance().getRosters();
		} else {
			rosters = YYIMRosterManager.getInstance().getRostersByKey(key);
		}
		// The result stays null, not an empty list, when no rosters come back. Null roster entries
		// are skipped. The muid is parsed from the roster id with 0 as the default.
		List<UserData> friends = null;
		if (rosters != null && rosters.size() > 0) {
			friends = new ArrayList<>();
			for (int i = 0; i < rosters.size(); i++) {
				YYRoster roster = rosters.get(i);
				if (roster != null) {
					UserData friend = new UserData();
					friend.setMuid(StringUtil.parseInt(roster.getId(), 0));
					friend.setAvatars(roster.getIcon());
					friend.setName(roster.getName());
					friend.setPinyin(PingYinTools.getPingYin(roster.getName()));
					friends.add(friend);
				}
			}
		}
		return friends;

	}

	/**
	 * query contacts is friends
	 * 
	 * @param phones
	 * @param email
	 * @param callback
	 */
	public void queryFriendsByPhonesOrEmail(List<String> phones,
			String email, final ResultCallback<List<FriendData>> callback) {
		// With a null callback nothing is sent.
		if (callback != null) {
			Map<String, String> params = new HashMap<String, String>();
			if (!TextUtils.isEmpty(email)) {
				params.put("search_mail", email);
			}
			if (phones != null && phones.size() > 0) {
				StringBuilder stringBuilder = new StringBuilder();
				for (String phone : phones) {
					// Each phone is prefixed with a comma and the first comma is dropped
					// afterwards. For example, ["138","139"] builds ",138,139" and sends
					// "138,139".
					stringBuilder.append("," + phone);
				}
				params.put("phone_list", stringBuilder.substring(1));
			}

			// With neither email nor phones there is nothing to query, so code 2 is returned
			// synchronously.
			if (params.size() == 0) {
				callback.onResult(2, null);
				return;
			}
			HttpParam httpParam = new HttpParam(UrlConsts.QUERY_MY_FRIENDS, params, null);
			HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {

				@Override
				public void onStartRequest() {

				}

				@Override
				public void onSuccess(final HttpResult b) {
					// Every outcome is posted to the main handler, so the callback runs on the
					// main thread.
					if (b == null) {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(4, null);
							}
						});
					} else {
						// Parsing happens on the HTTP callback thread, and only the finished list
						// is posted.
						final List<FriendData> datas = (List<FriendData>) GsonUtils.getJmodel(b.getResult(),
										new TypeToken<List<FriendData>>() {
										}.getType()).getData();
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(1, datas);
							}
						});
					}
				}

				@Override
				public void onError(final HttpExceptionResult e) {
					// A carried exception's error code is mapped through
					// HttpManager.convertErrorCode. Without one the code is 5.
					if (e != null && e.getException() != null) {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								int retCode = HttpManager.convertErrorCode(e.getException().getErrorCode());
								callback.onResult(retCode, null);
							}
						});
					} else {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(5, null);
							}
						});
					}
				}

			});
		}
	}

	/**
	 * query certificated companies of the given members
	 * 
	 * @param ids
	 * @param callback
	 */
	public void queryCompanyByMemberIds(List<String> ids, final ResultCallback<List<CertificatedCompanyData>> callback) {
		// The request follows the same pattern, with member ids joined by commas. No ids gives
		// code 2 synchronously.
		if (callback != null) {
			Map<String, String> params = new HashMap<String, String>();
			if (ids != null && ids.size() > 0) {
				StringBuilder stringBuilder = new StringBuilder();
				for (String id : ids) {
					stringBuilder.append("," + id);
				}
				params.put("member_ids", stringBuilder.substring(1));
			}
			if (params.size() == 0) {
				callback.onResult(2, null);
				return;
			}
			HttpParam httpParam = new HttpParam(UrlConsts.GET_CERTIFICATED_COMPANIES, params, null);
			HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {

				@Override
				public void onStartRequest() {
				}

				@Override
				public void onSuccess(final HttpResult b) {
					if (b == null) {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(4, null);
							}
						});
					} else {
						final List<CertificatedCompanyData> datas = (List<CertificatedCompanyData>) GsonUtils.getJmodel(b.getResult(),
										new TypeToken<List<CertificatedCompanyData>>() {
										}.getType()).getData();
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(1, datas);
							}
						});
					}

				}

				@Override
				public void onError(final HttpExceptionResult e) {
					if (e != null && e.getException() != null) {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								int retCode = HttpManager.convertErrorCode(e.getException().getErrorCode());
								callback.onResult(retCode, null);
							}
						});
					} else {
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(5, null);
							}
						});
					}
				}

			});
		}
	}

	/**
	 * This timestamp is the baseline for the new-friend count.
	 */
	public void setFriendInviteTimestamp(Context context, long timestamp) {
		SharedPreferencesUtil.saveLong(context, FRIEND_INVITE_TIMESTAMP, timestamp);
	}

	private long getFriendInviteTimestamp(Context context) {
		// When no timestamp was ever stored, the default 0 means every new friend is counted.
		long timestamp = SharedPreferencesUtil.getLong(context, FRIEND_INVITE_TIMESTAMP, 0l);
		return timestamp;
	}

	private int getIncrementFriendInviteCount(Context context) {
		return YYIMRosterManager.getInstance().getNewFriendsCount(getFriendInviteTimestamp(context));
	}
	
	public void asyncGetIncrementFriendInviteCount(final Context context, final IntResultCallback callback) {
		if (callback != null) {
			// The roster count runs on the shared thread pool, and its result is always delivered
			// with code 1 on the main thread.
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					final int count = getIncrementFriendInviteCount(context);
					YouPuApplication.getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(1, count);
						}
					});
				}
			});
		}
	}
	
	public boolean isFriend(String userId){
		YYRoster roster = YYIMRosterManager.getInstance().getRosterById(userId);
		if (roster != null) {
			// Only subscription value 1 counts as a friend. A missing roster entry gives false.
			if (roster.getSubscription() == 1) {
				return true;
			}
		}
		return false;
	}
}
