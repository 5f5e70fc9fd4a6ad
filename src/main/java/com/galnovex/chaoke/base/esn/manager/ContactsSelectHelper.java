/*
 * Runs contact-selection sessions through ContactSelectManager and collects the chosen people into
 * one reusable list that is handed to a caller's callback. Each start method first clears or
 * creates selectUserList and unregisters the single watcher. It then re-arms the watcher with a
 * filter keyed on the watch id and a processor that works on CommonThreadPoolExecutor, registers
 * it again and calls startSelect; some variants also dispatch SELECT_CONTACTS to open the picker
 * screen. The processor drops results whose processor id differs from procId, flattens groups into
 * single users and calls back once hasMore is false. Static helpers join ids and convert UserData
 * lists.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.data.ISelectGroup;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人选择助手
 * 
 * @file com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper.java
 */
public class ContactsSelectHelper {

	/**
	 * Filled by processUserData on pool threads and passed by reference to the callback, so the
	 * caller receives this same object and a later start call on this helper empties it.
	 */
	private ArrayList<ISelectUser> selectUserList;
	/**
	 * One watcher per helper. Every start call unregisters it and replaces its id, filter and
	 * processor, so starting a new session retargets it away from the previous one.
	 */
	private SelectWatcher watcher = SelectWatcher.newInstance();

	public void startSelectUser(final String procId, final List<ISelectUser> initSelectDatas,
			final ICallback<List<ISelectUser>> callback) {
		// The current time in milliseconds becomes the watch id, and model 0 is passed, which the
		// five-argument overload turns into 1.
		startSelectUser(procId, String.valueOf(System.currentTimeMillis()), initSelectDatas, 0, callback);
	}

	public void startSelectUser(final String procId, final List<ISelectUser> initSelectDatas, final int model,
			final ICallback<List<ISelectUser>> callback) {
		startSelectUser(procId, String.valueOf(System.currentTimeMillis()), initSelectDatas, model, callback);
	}

	public void startSelectUser(final String procId, final String watchId, final List<ISelectUser> initSelectDatas,
			final ICallback<List<ISelectUser>> callback) {
		startSelectUser(procId, watchId, initSelectDatas, 0, callback);
	}

	/**
	 * 默认显示特别关注分组
	 * 
	 * @param initSelectDatas
	 * @param navTitle
	 * @param rightText
	 * @param activity
	 * @param forResult
	 * @param requestCode
	 * @param callback
	 */
	public void startSelectUser(final List<ISelectUser> initSelectDatas, final String navTitle,
			final String rightText, final Activity activity, final boolean forResult, final int requestCode,
			final ICallback<List<ISelectUser>> callback) {
		// Delegates with showSpecialFollow set to true.
		startSelectUser(initSelectDatas, navTitle, rightText, activity, forResult, true, requestCode, callback);
	}

	/**
	 * @param initSelectDatas
	 * @param navTitle
	 * @param rightText
	 * @param activity
	 * @param showSpecialFollow
	 *            选择成员时是否显示特别关注分组
	 * @param forResult
	 * @param requestCode
	 * @param callback
	 */
	public void startSelectUser(final List<ISelectUser> initSelectDatas, final String navTitle,
			final String rightText, final Activity activity, final boolean forResult, final boolean showSpecialFollow,
			final int requestCode, final ICallback<List<ISelectUser>> callback) {
		// This time-based procId goes into the bundle as extra_selector_id, so results reported
		// under it pass the processor's procId check. The watch id comes from a second clock read
		// and may or may not equal it.
		final String procId = String.valueOf(System.currentTimeMillis());
		// Registers the watcher and starts the selection before the picker screen is dispatched.
		startSelectUser(procId, String.valueOf(System.currentTimeMillis()), initSelectDatas, 0, callback);
		Bundle bd = new Bundle();
		bd.putString("nav_title", navTitle);
		// The bundle always carries model 1, matching the model that the call above ends up with.
		bd.putInt("model", 1);
		bd.putString("right_text", rightText);
		bd.putBoolean("extra_selected_del", false); // 默认不允许编辑已选联系人
		bd.putString("extra_selector_id", procId);
		bd.putBoolean("show_special_follow", showSpecialFollow);

		DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, activity, bd, new IJumpCallBack() {

			@Override
			public void onJump(Intent wantToGo) {
				// With forResult the picker is opened with requestCode so the activity also gets
				// onActivityResult; otherwise it is a plain start.
				if (forResult) {
					activity.startActivityForResult(wantToGo, requestCode);
				} else {
					activity.startActivity(wantToGo);
				}
			}
		});
	}

	/**
	 * 启动单选
	 * 
	 * @param procId
	 *            可能会回调多次，需要通过procId判断是不是自己发起的回调
	 * @param watchId
	 *            每个watchId必须是唯一的。
	 * @param initSelectDatas
	 * @param callback
	 */
	public void startSingleSelectUser(final String procId, final String watchId,
			final List<ISelectUser> initSelectDatas, final ICallback<List<ISelectUser>> callback) {
		// Single-select variant: each result replaces the list instead of adding to it, and the
		// watcher is not unregistered after the last result. It stays registered until the next
		// start call or clear().
		if (selectUserList != null) {
			selectUserList.clear();
		} else {
			selectUserList = new ArrayList<ISelectUser>();
		}
		ContactSelectManager.getInstance().unregist(watcher);
		watcher.setId(watchId);
		watcher.setFilter(new ISelectFilter() {

			@Override
			public boolean filt(String tag, String id) {
				return watchId.equals(id);
			}
		});

		watcher.setProcesser(new ISelectProcesser() {

			@Override
			public void process(final ISelectUser data, final boolean hasMore, final String procresserId) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						if (procId.equals(procresserId)) {
							// Clearing before each result keeps only the latest delivery; if that
							// delivery is a group, all of its members are kept.
							selectUserList.clear();
							processUserData(data);
							if (!hasMore) {
								callback.onResult(selectUserList);
							}
						}
					}
				});
			}
		});
		ContactSelectManager.getInstance().regist(watcher);
		ContactSelectInput input = ContactSelectInput.newInput();
		// A fixed model value for single selection, different from the default of 1 used by the
		// multi-select path.
		input.model = 65536;
		if (initSelectDatas != null) {
			input.initSelectDatas = initSelectDatas;
			// selectedDel is set to false only when initial data is given; without it the input
			// keeps whatever newInput set.
			input.selectedDel = false;
		}
		ContactSelectManager.getInstance().startSelect(watchId, procId, input);
	}

	/**
	 * 启动单选
	 * 
	 * @param procId
	 *            可能会回调多次，需要通过procId判断是不是自己发起的回调
	 * @param watchId
	 *            每个watchId必须是唯一的。
	 * @param initSelectDatas
	 * @param action
	 * @param callback
	 */
	public void startSingleSelectUser(final String procId, final String watchId,
			final List<ISelectUser> initSelectDatas, final String action, final ICallback<List<ISelectUser>> callback) {
		// Same flow as the other single-select overload, except that the caller's action string is
		// also sent through the input.
		if (selectUserList != null) {
			selectUserList.clear();
		} else {
			selectUserList = new ArrayList<ISelectUser>();
		}
		ContactSelectManager.getInstance().unregist(watcher);
		watcher.setId(watchId);
		watcher.setFilter(new ISelectFilter() {

			@Override
			public boolean filt(String tag, String id) {
				return watchId.equals(id);
			}
		});

		watcher.setProcesser(new ISelectProcesser() {

			@Override
			public void process(final ISelectUser data, final boolean hasMore, final String procresserId) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						if (procId.equals(procresserId)) {
							selectUserList.clear();
							processUserData(data);
							if (!hasMore) {
								callback.onResult(selectUserList);
							}
						}
					}
				});
			}
		});
		ContactSelectManager.getInstance().regist(watcher);
		ContactSelectInput input = ContactSelectInput.newInput();
		input.model = 65536;
		if (initSelectDatas != null) {
			input.initSelectDatas = initSelectDatas;
			input.selectedDel = false;
		}
		// action is set even when null, overwriting whatever newInput put there.
		input.action = action;
		ContactSelectManager.getInstance().startSelect(watchId, procId, input);
	}

	/**
	 * @param procId
	 *            可能会回调多次，需要通过procId判断是不是自己发起的回调
	 * @param watchId
	 *            每个watchId必须是唯一的。
	 * @param initSelectDatas
	 * @param callback
	 */
	public void startSelectUser(final String procId, final String watchId, final List<ISelectUser> initSelectDatas,
			final int model, final ICallback<List<ISelectUser>> callback) {
		// Multi-select: results add up across deliveries and the watcher is unregistered after the
		// final one.
		if (selectUserList != null) {
			selectUserList.clear();
		} else {
			selectUserList = new ArrayList<ISelectUser>();
		}
		ContactSelectManager.getInstance().unregist(watcher);
		watcher.setId(watchId);
		watcher.setFilter(new ISelectFilter() {

			@Override
			public boolean filt(String tag, String id) {
				return watchId.equals(id);
			}
		});

		watcher.setProcesser(new ISelectProcesser() {

			@Override
			public void process(final ISelectUser data, final boolean hasMore, final String procresserId) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						if (procId.equals(procresserId)) {
							// No clear here, so deliveries add up. For example, user A arrives
							// with hasMore true, then group G holding B and C arrives with hasMore
							// false: the list becomes [A, B, C] and the callback fires once.
							processUserData(data);
							if (!hasMore) {
								callback.onResult(selectUserList);
								ContactSelectManager.getInstance().unregist(watcher); // 最后一次回调才注销
							}
						}
					}
				});
			}
		});
		ContactSelectManager.getInstance().regist(watcher);
		ContactSelectInput input = ContactSelectInput.newInput();
		// A model of 0 means default and is sent as 1; every other value passes through unchanged.
		input.model = model == 0 ? 1 : model;
		if (initSelectDatas != null) {
			input.initSelectDatas = initSelectDatas;
			input.selectedDel = false; // 默认不允许编辑已选联系人
		}
		ContactSelectManager.getInstance().startSelect(watchId, procId, input);
	}

	public void startSelectUser(final Context context, final int spaceId, final String procId,
			final ContactSelectInput input, final ICallback<List<ISelectUser>> callback) {
		// Delegates with scope 3.
		startSelectUser(context, spaceId, procId, 3, input, callback);
	}

	public void startSelectUser(final Context context, final int spaceId, final String procId, final int scope,
			final ContactSelectInput input, final ICallback<List<ISelectUser>> callback) {
		if (selectUserList != null) {
			selectUserList.clear();
		} else {
			selectUserList = new ArrayList<ISelectUser>();
		}
		ContactSelectManager.getInstance().unregist(watcher);
		// Here the watch id is generated internally, so callers cannot reuse it; only procId ties
		// results to this session.
		final String watchId = String.valueOf(System.currentTimeMillis());
		watcher.setId(watchId);
		watcher.setFilter(new ISelectFilter() {

			@Override
			public boolean filt(String tag, String id) {
				return watchId.equals(id);
			}
		});

		watcher.setProcesser(new ISelectProcesser() {

			@Override
			public void process(final ISelectUser data, final boolean hasMore, final String procresserId) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						if (procId.equals(procresserId)) {
							MLog.i("ContactsSelectHelper", "startSelectUser before processUserData, hasMore=" + hasMore
									+ ", selectUserList=" + selectUserList.toString());
							processUserData(data);
							MLog.i("ContactsSelectHelper", "startSelectUser after processUserData, hasMore=" + hasMore
									+ ", selectUserList=" + selectUserList.toString());
							if (!hasMore) {
								callback.onResult(selectUserList);
								ContactSelectManager.getInstance().unregist(watcher); // 最后一次回调才注销
							}
						}
					}
				});
			}
		});
		ContactSelectManager.getInstance().regist(watcher);
		// The caller's input is used as given, unlike the other variants. The session is started
		// before the picker is opened.
		ContactSelectManager.getInstance().startSelect(watchId, procId, input);
		Bundle bd = new Bundle();
		bd.putString("extra_selector_id", procId);
		bd.putInt("extra_space_id", spaceId);
		// spaceId and scope go only to the dispatched screen, not into the ContactSelectInput.
		bd.putInt("extra_scope", scope);
		DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, context, bd, new IJumpCallBack() {

			@Override
			public void onJump(Intent wantToGo) {
				context.startActivity(wantToGo);
			}
		});
	}

	/**
	 * 递归把分组人员信息转换为单人信息
	 * 
	 * @param data
	 */
	private void processUserData(ISelectUser data) {
		// Depth-first flattening: nested groups are expanded recursively, a group whose user list
		// is null adds nothing, and duplicates are not removed. It runs on pool threads and
		// appends to the shared list.
		if (ISelectUser.MType.GROUP.equals(data.getType())) {
			ISelectGroup group = (ISelectGroup) data;
			if (group.getUsers() != null) {
				for (ISelectUser user : group.getUsers()) {
					processUserData(user);
				}
			}

		} else {
			selectUserList.add(data);
		}
	}

	/**
	 * Only detaches the watcher. The list and any result the caller already holds are left as they
	 * are.
	 */
	public void clear() {
		ContactSelectManager.getInstance().unregist(watcher);
	}

	/**
	 * 将联系人列表转换为member_ids(id1, id2, ...)格式
	 * 
	 * @param users
	 * @return null, 表示参数错误(users为空)
	 */
	public static String getMemberIds(final List<ISelectUser> users) {
		// Returns null for a null or empty list. Entries that are null or have an empty id are
		// skipped, so [u1, null, u3] builds "u1,u3," before StringUtil.trim is applied with ",".
		String memberIds = null;
		if (users != null && users.size() > 0) {
			StringBuilder ids = new StringBuilder();
			for (ISelectUser userInfo : users) {
				if (userInfo != null && !TextUtils.isEmpty(userInfo.getId())) {
					ids.append(userInfo.getId()).append(",");
				}
			}
			memberIds = StringUtil.trim(ids.toString(), ",");
		}
		return memberIds;
	}

	/**
	 * 将人员信息对象{@link UserData}转换为选人传输对象{@link ISelectUser}
	 * 
	 * @param list
	 * @return
	 */
	public static List<ISelectUser> toSelectUsers(final List<UserData> list) {
		// Returns null for a null or empty input. Null entries are skipped, so a list made only of
		// nulls gives an empty LinkedList rather than null.
		List<ISelectUser> ret = null;
		if (list != null && list.size() > 0) {
			ret = new LinkedList<ISelectUser>();
			for (UserData userData : list) {
				if (userData != null) {
					ret.add(userData.toISelectUser());
				}
			}
		}
		return ret;
	}
}
