/*
 * Shows and edits who the current member shares schedules with (tab 0) and who shares with them
 * (tab 1), in one grid that swaps between two adapters. Each tab fills first from the MailDb cache
 * rows whose share_state matches the tab. The list is then requested from the server, and
 * onPostExecute replaces the list and rewrites that cache. Both lists keep two leading placeholder
 * rows: an add/invite slot with member id -1 at index 0, and a delete-mode toggle with id -2 at
 * index 1. Grid positions therefore index the backing lists directly. Picked contacts either go to
 * the add-shared request on tab 0 or the invite request on tab 1.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 分享日程
 */
public class ScheduleShareActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {

	/**
	 * Member the share requests are made for, read from the launch intent; -1 when the extra is
	 * absent.
	 */
	private int memberId;
	private GridView shareGrid;
	private TextView myShareTab;
	private TextView shareMeTab;
	private ScheduleShareAdapter myShareAdapter;
	private ScheduleShareAdapter shareMeAdapter;
	private List<ScheduleSharedData> myShareList = new ArrayList<ScheduleSharedData>();
	/**
	 * Kept as ArrayList because it is passed whole as a parcelable list extra to the detail
	 * screens.
	 */
	private ArrayList<ScheduleSharedData> shareMeList = new ArrayList<ScheduleSharedData>();
	/**
	 * Rebuilt on each openShareMeDetail call to hold only rows with unread items.
	 */
	private ArrayList<ScheduleSharedData> unreadShareList = new ArrayList<ScheduleSharedData>();
	// 当前模式：0：我的分享，1：分享给我
	private int currentType = 1;
	/**
	 * Empty-state overlay: shown when a tab has no real rows and hidden by tapping it or by adding
	 * members.
	 */
	private RelativeLayout hintLayout;
    private TextView noShareHintView;
	private TextView addTextView;
	/**
	 * Members picked in the last contact selection who are not yet in the current tab's list;
	 * rebuilt on each selection.
	 */
	private List<ScheduleSharedData> inviteList;
	/**
	 * deleteMode makes non-placeholder taps remove the row; alreadyShared records that a picked
	 * member was already listed, and it suppresses the success toast in onPostExecute.
	 */
	private boolean deleteMode, alreadyShared;
	/**
	 * Index of the tapped row within unreadShareList, not within the grid.
	 */
	private int clickPosition;
	/**
	 * Upper bound on contacts per selection, passed to the selector and checked again when results
	 * arrive.
	 */
	private final int maxInviteCount = 100;

	/**
	 * Views are built before loadShareList because it hands data to the adapters that initViews
	 * creates.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_share);
		this.memberId = getIntent().getIntExtra("curr_member_id", -1);
		qz_id = getExtraQzId();
		initViews();
		loadShareList();
	}

	/**
	 * Synchronous cache read for the active tab; the server reply to refreshList later replaces
	 * what it shows. A null query result becomes an empty list so the adapter never receives null
	 * here.
	 */
	private void loadShareList() {
		List<ScheduleSharedData> sync_shareList = MailDb.getInstance().queryForAll(
				ScheduleSharedData.class, new String[] { "share_state" },
				new Integer[] { currentType });
		if (currentType == 0) {
			myShareList = sync_shareList == null ? new ArrayList<ScheduleSharedData>()
					: new ArrayList<ScheduleSharedData>(sync_shareList);
			myShareAdapter.setData(myShareList);
		} else {
			shareMeList = sync_shareList == null ? new ArrayList<ScheduleSharedData>()
					: new ArrayList<ScheduleSharedData>(sync_shareList);
			shareMeAdapter.setData(shareMeList);
		}
	}

	/**
	 * Starts on tab 1, matching currentType's initial value: that tab is selected and its adapter
	 * is the one on the grid.
	 */
	private void initViews() {
		myShareTab = (TextView) findViewById(R.id.tv_my_share);
		shareMeTab = (TextView) findViewById(R.id.tv_share_me);
		shareMeTab.setSelected(true);
		shareGrid = (GridView) findViewById(R.id.gv_share);
		hintLayout = (RelativeLayout) findViewById(R.id.rl_above);
		LinearLayout addOrRemoveLayout = (LinearLayout) findViewById(R.id.ll_add);
        noShareHintView = (TextView) findViewById(R.id.tv_no_share_hint);
		addTextView = (TextView) findViewById(R.id.tv_add);
		hintLayout.setOnClickListener(itemClickListener);
		addOrRemoveLayout.setOnClickListener(itemClickListener);
		myShareTab.setOnClickListener(itemClickListener);
		shareMeTab.setOnClickListener(itemClickListener);
		shareGrid.setOnItemClickListener(this);
		myShareAdapter = new ScheduleShareAdapter(this, R.layout.schedule_share_item);
		shareMeAdapter = new ScheduleShareAdapter(this, R.layout.schedule_share_item);
		shareGrid.setAdapter(shareMeAdapter);
		// The server request is only queued here; its reply arrives after init has also shown the
		// cached rows.
		refreshList();
	}

	/**
	 * Handles the overlay, the add bar and both tabs through one switch on the clicked view's id.
	 */
	private AntiFastClickListener itemClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;

			case R.id.rl_above:
				hintLayout.setVisibility(View.GONE);
				break;

			// Only acts on a real tab change, so tapping the selected tab does not reload it.
			case R.id.tv_share_me:
				if (currentType != 1) {
					addTextView.setText(R.string.invite);
					// Drops the hidden tab's rows; they come back from cache and server when that
					// tab is chosen again.
					myShareAdapter.setData(null);
					currentType = 1;
					shareGrid.setAdapter(shareMeAdapter);
					shareMeTab.setSelected(true);
					myShareTab.setSelected(false);
					refreshList();
					loadShareList();
				}
				break;

			case R.id.tv_my_share:
				if (currentType != 0) {
					shareMeAdapter.setData(null);
					addTextView.setText(R.string.add);
					currentType = 0;
					deleteMode = false;
					shareGrid.setAdapter(myShareAdapter);
					shareMeTab.setSelected(false);
					myShareTab.setSelected(true);
					refreshList();
					loadShareList();
				}
				break;
			// Same action as tapping the add placeholder; leaving delete mode first makes later
			// row taps open or keep rows again.
			case R.id.ll_add:
				deleteMode = false;
				showContactSelector();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Positions 0 and 1 are the two placeholder rows; from 2 on, positions map one-to-one onto
	 * myShareList or shareMeList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) { // add shared
			deleteMode = false;
			showContactSelector();
		} else if (position == 1) { // switch mode
			// Only a redraw is needed, since bindItem reads deleteMode to show or hide each row's
			// delete badge.
			deleteMode = !deleteMode;
            if (currentType == 0)
			    myShareAdapter.notifyDataSetChanged();
            else
                shareMeAdapter.notifyDataSetChanged();
		} else { // show schedule
			if (currentType == 0) {
				if (deleteMode) {
					// removeShared reads the member id from myShareList at this grid position,
					// which relies on that list and the adapter rows lining up, placeholders
					// included.
					removeShared(position);
					myShareAdapter.deleteItem(position);
					// Two or fewer rows means only the placeholders remain, so the toggle at index
					// 1 goes too. Example: [add, remove, A], deleting A at 2 leaves size 2, then
					// [add] plus the empty-state overlay.
					if (myShareAdapter.getData().size() <= 2) {
						myShareAdapter.deleteItem(1);
						hintLayout.setVisibility(View.VISIBLE);
					}
				}
			} else if (currentType == 1) {
				if (deleteMode){
					removeShareMe(position);
					shareMeAdapter.deleteItem(position);
					if (shareMeAdapter.getData().size() <= 2) {
						shareMeAdapter.deleteItem(1);
						hintLayout.setVisibility(View.VISIBLE);
					}
			  }
				else{
					// Rows with unread items open the unread-only viewer; others open the full
					// schedule view.
					if (shareMeList.get(position).getUnread_num() > 0) {
						openShareMeDetail(position);
					} else {
						openScheduleDetail(position);
					}
				}
			}
		}

	}

	/**
	 * Server request to stop receiving another member's shared schedule; the row itself is removed
	 * locally by the caller.
	 */
	private void removeShareMe(int position){
		int other_member_id = shareMeList.get(position).getOther_member_id();
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "" + memberId);
		params.put("other_member_id", "" + other_member_id);
		params.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_REMOVE_SHARE_ME, params, this);
	}

	/**
	 * Precondition: the row at position has unread items, so it is added to unreadShareList on the
	 * pass where i equals position.
	 */
	private void openShareMeDetail(int position) {
		unreadShareList.clear();
		for (int i = 0; i < shareMeList.size(); i++) {
			ScheduleSharedData shareMe = shareMeList.get(i);
			if (shareMe.getUnread_num() > 0) {
				unreadShareList.add(shareMe);
			}
			if (i == position) {
				// The clicked row was just appended, so its index is the list size minus one.
				// Example: rows [add, remove, A(0), B(3), C(2)], click 4 gives [B, C] and
				// clickPosition 1.
				clickPosition = unreadShareList.size() - 1;
			}
		}
		// Request code 17 matches onActivityResult, which reloads the list when this screen
		// returns OK.
		Intent it = new Intent(this, ScheduleActivityWithoutCalendar.class);
		it.putParcelableArrayListExtra("share_me_list", unreadShareList);
		it.putExtra("other_member_id", unreadShareList.get(clickPosition).getOther_member_id());
		it.putExtra("click_position", clickPosition);
		it.putExtra("flag_calendarcard", 0);
		startActivityForResult(it, 17);
	}

	private void removeShared(int position) {
		int other_member_id = myShareList.get(position).getOther_member_id();
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "" + memberId);
		params.put("other_member_id", "" + other_member_id);
		params.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_REMOVE_SHARED, params, this);
	}

	/**
	 * Sends every real row, not just the tapped one, so the target screen can move between
	 * sharers.
	 */
	private void openScheduleDetail(int position) {
		ArrayList<ScheduleSharedData> realShareMeList = new ArrayList<ScheduleSharedData>();
		for (int i = 0; i < shareMeList.size(); i++) {
			// Indices 0 and 1 hold the placeholders and are skipped.
			if (i >= 2) {
				realShareMeList.add(shareMeList.get(i));
			}
		}
		Intent i = new Intent(this, ScheduleActivity.class);
		i.putParcelableArrayListExtra("share_me_list", realShareMeList);
		i.putExtra("other_member_id", shareMeList.get(position).getOther_member_id());
		// Shifts the grid position to the index in realShareMeList; grid position 3 becomes 1.
		i.putExtra("click_position", position - 2);
		i.putExtra("flag_calendarcard", 1);
		startActivityForResult(i, 16);
	}

	// 通讯录获取联系人
	ContactsSelectHelper contactsSelectHelper;

	/**
	 * Opens the contact picker with the current tab's members preselected; the result is applied
	 * in the callback below.
	 */
	private void showContactSelector() {

		if (null == contactsSelectHelper) {
			contactsSelectHelper = new ContactsSelectHelper();
		}

		ContactSelectInput contactSelectInput = ContactSelectInput.newInput();
		contactSelectInput.navTitle = getResources().getString(R.string.select_share);
		contactSelectInput.navColor = Util.getMColor(getResources(), R.color.app_color_schedule);
		contactSelectInput.model = 1;
		contactSelectInput.fromType = 0;
		contactSelectInput.selectedDel = false;
		contactSelectInput.maxNum = maxInviteCount;

		// Only ids above zero are preselected, which leaves out the -1 and -2 placeholder rows.
		List<ISelectUser> initSelectDatas = new ArrayList<ISelectUser>();
		List<ScheduleSharedData> sharedList = null;
		switch (currentType) {
		case 0:
			sharedList = myShareAdapter.getData();
			break;
		case 1:
			sharedList = shareMeAdapter.getData();
			break;
		}
		for (ScheduleSharedData shareData : sharedList) {
			if (shareData.getOther_member_id() > 0) {
				UserData ud = null;
				try {
					ud = UserData.newInstance("" + shareData.getOther_member_id(),
							shareData.getName(), shareData.getAvatar());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initSelectDatas.add(ud.toISelectUser());
			}
		}
		contactSelectInput.initSelectDatas = initSelectDatas;

		// The current time in milliseconds is passed as a per-call string argument to the picker.
		contactsSelectHelper.startSelectUser(this, qz_id, String.valueOf(System.currentTimeMillis()), contactSelectInput,
				new ICallback() {
			@Override
			public void onResult(Object obj) {
				// The picker result is treated as a list of ISelectUser; applySelectedUsers moves
				// the work to the main handler before touching views.
				final List<ISelectUser> users = (List<ISelectUser>) obj;
				applySelectedUsers(users);
			}

			private String lastKeyword;

			public void applySelectedUsers(final List<ISelectUser> users) {
				ESNBaseApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							// A null result skips the whole update, leaving inviteList and the
							// grid unchanged.
							if (users != null && TextUtils.isEmpty(lastKeyword)) {
								inviteList = new ArrayList<ScheduleSharedData>();
								alreadyShared = false;
								List<ScheduleSharedData> scheduleList = null;
								switch (currentType) {
								case 0:
									scheduleList = myShareAdapter.getData();
									break;
								case 1:
									scheduleList = shareMeAdapter.getData();
									break;

								}
								for (int i = 0; i < users.size(); i++) {
									ISelectUser user = users.get(i);
									if (user != null && !TextUtils.isEmpty(user.getId())) {
										// Stops at the entry with index maxInviteCount, so at most
										// 100 users are examined; the 101st (i = 100) shows the
										// limit toast instead.
										if (i + 1 > maxInviteCount) {
											ToastUtil.showShortToast(ScheduleShareActivity.this,
												R.string.app_memail_receiver_limit);
											break;
										}
										boolean isExist = false;
										int userId = Integer.parseInt(user.getId());
										for (int j = 0; j < scheduleList.size(); j++) {
											// A user counts as existing if already in the list or
											// if they are the signed-in user. alreadyShared is set
											// only by a real list match, not by the self check.
											if (scheduleList.get(j).getOther_member_id() == userId || userId == UserInfoManager.getInstance().getMuserId()) {
												isExist = true;
												if (scheduleList.get(j).getOther_member_id() == userId)
                                                    alreadyShared = true;
											}
										}
										// New rows get unread count 0 and are built from the
										// picker's id, name and avatar.
										if (!isExist) {
											ScheduleSharedData shareData = new ScheduleSharedData(Integer.parseInt(user.getId()), user.getName(),
													user.getAvatar(), 0);
											inviteList.add(shareData);
										}
									}
								}
								if (alreadyShared) {
									ToastUtil.showToast(ScheduleShareActivity.this, getString(R.string.has_shared));
								}
								switch (currentType) {
								case 0:
									// A list holding only the add slot has no delete toggle yet,
									// so one is inserted at index 1 before new rows are appended
									// behind it.
									if (myShareAdapter.getData().size() <= 1) {
										ScheduleSharedData item = new ScheduleSharedData();
										item.setOther_member_id(-2);
										myShareList.add(1, item);
										myShareAdapter.setData(myShareList);
									}
                                    // New rows appear at once; addShared then reports the change
                                    // to the server.
                                    myShareAdapter.addData(inviteList);
									if (inviteList != null && inviteList.size() != 0) {
										hintLayout.setVisibility(View.GONE);
										addShared();
									}
									break;
								case 1:
									// Tab 1 only sends invitations; the grid is not changed until
									// the list is reloaded.
									inviteUsers();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Non-OK results are ignored, and any exception inside is printed rather than thrown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 选择返回来初始化邀请列表,已存在的成员不添加
			try {
				switch (requestCode) {
				// Both detail screens return here, and the list is fetched again from the server.
				case 16:
				case 17:
					refreshList();
					break;
				default:
					alreadyShared = false;
					// Other request codes carry picked member ids as strings under data2; entries
					// already listed, or the user's own id, are dropped and the rest fill
					// inviteList.
					ArrayList<String> selectUsersStrList = data.getStringArrayListExtra("data2");
					Iterator<String> iterator = selectUsersStrList.iterator();
					inviteList = new ArrayList<ScheduleSharedData>();
					List<ScheduleSharedData> scheduleList = null;
					switch (currentType) {
					case 0:
						scheduleList = myShareAdapter.getData();
						break;
					case 1:
						scheduleList = shareMeAdapter.getData();
						break;
					default:
					}
					if (scheduleList != null) {
						while (iterator.hasNext()) {
							String userIdStr = iterator.next();
							UserData user = UserData.newInstance(userIdStr);
							boolean isExist = false;
							Iterator<ScheduleSharedData> iterator2 = scheduleList.iterator();
							while (iterator2.hasNext()) {
								ScheduleSharedData shareData = iterator2.next();
								// 已存在的成员不添加
								if (shareData.getOther_member_id() == user.getMuid() || user.getMuid() == UserInfoManager.getInstance().getMuserId()) {
									isExist = true;
									if (shareData.getOther_member_id() == user.getMuid())
                                        alreadyShared = true;
								}
							    // Stops scanning the list at the first match, unlike the picker
							    // callback's loop.
							    if (isExist) {
								    break;
							    }
							}
							if (!isExist) {
								ScheduleSharedData shareData = new ScheduleSharedData(
										user.getMuid(), user.getName(), user.getAvatars()[0], 0);
								inviteList.add(shareData);
							}
						}
					}
					if (alreadyShared) {
						ToastUtil.showToast(ScheduleShareActivity.this, getString(R.string.has_shared));
					}
					// Same tab handling as the picker callback: tab 0 adds rows and calls
					// addShared, tab 1 calls inviteUsers.
					switch (currentType) {
					case 0:
						if (myShareAdapter.getData().size() <= 1) {
							ScheduleSharedData item = new ScheduleSharedData();
							item.setOther_member_id(-2);
							myShareList.add(1, item);
							myShareAdapter.setData(myShareList);
						}
                        myShareAdapter.addData(inviteList);
						if (inviteList != null && inviteList.size() != 0) {
							hintLayout.setVisibility(View.GONE);
							addShared();
						}
						break;
					case 1:
						inviteUsers();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing for an empty selection. Otherwise it joins invitee ids into one comma-separated
	 * invite_ids value, e.g. ids 12 and 40 give "12,40".
	 */
	private void inviteUsers() {
		if (inviteList.size() != 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("member_id", "" + memberId);
			StringBuilder idsList = new StringBuilder();
			for (int j = 0; j < inviteList.size(); j++) {
				if (j != 0) {
					idsList.append(",");
				}
				if (inviteList.get(j).getOther_member_id() > 0) {
					idsList.append(inviteList.get(j).getOther_member_id());
				}
			}
			params.put("invite_ids", idsList.toString());
			params.put("qz_id", String.valueOf(qz_id));
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
					ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE, params, this);
		}
	}
	
	/**
	 * Sends the ids of the rows just added on tab 0 as one comma-separated other_member_ids value.
	 */
	private void addShared() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "" + memberId);
		StringBuilder idsArr = new StringBuilder();
		for (int i = 0; i < inviteList.size(); i++) {
			if (i != 0) {
				idsArr.append(",");
			}
			idsArr.append(inviteList.get(i).getOther_member_id());
		}
		params.put("other_member_ids", idsArr.toString());
		params.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_ADD_SHARED, params, this);
	}

	/**
	 * Asks the server for the active tab's list; type carries currentType, so the reply is applied
	 * to whichever tab is current when it arrives.
	 */
	public void refreshList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "" + memberId);
		params.put("type", "" + currentType);
		params.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SHARED_LIST, params, this);
	}

	/**
	 * Every request in this screen shows the same loading dialog until its reply is handled.
	 */
	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
		showProgressDialog("加载中...");
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface,
			String result) {
		try {
			// For this sentinel result the method returns at once; any other result dismisses the
			// dialog before its reply is handled.
			if (result.equals("API METHOD ERROR"))
				return;
			else {
				dismissProgressDialog();
			}
			switch (requestInterface) {
			case INVOKE_SCHEDULE_GET_SHARED_LIST:
				Jmodel<List<ScheduleSharedData>> data = GsonUtils.getJmodel(result,
						new TypeToken<List<ScheduleSharedData>>() {
						}.getType());
				// An error code of "0" marks success for every request handled here; other codes
				// go to batchError.
				String error_code = data.getError_code();
				List<ScheduleSharedData> datalist = null;
				if ("0".equals(error_code)) {
					switch (currentType) {
					case 0:
						// A null data field becomes an empty list so addPlaceholderItems can still
						// insert the add slot.
						myShareList = data.getData();
						if (myShareList == null)
							myShareList = new ArrayList<ScheduleSharedData>();
						datalist = myShareList;
                        // 添加两个特殊item
						addPlaceholderItems();
						myShareAdapter.setData(myShareList);
						break;

					case 1:
						// Rows from the server are stamped share_state 1 so the cache query by
						// share_state finds them for this tab.
						shareMeList = (ArrayList<ScheduleSharedData>) data.getData();
						if (shareMeList == null)
							shareMeList = new ArrayList<ScheduleSharedData>();
                        // 别人分享来的日程中添加当前类型
						for (int i = 0; i < shareMeList.size(); i++) {
							shareMeList.get(i).setShare_state(1);
						}
						// datalist is the same list object that addPlaceholderItems then changes,
						// so the placeholder rows are cached as well.
						datalist = shareMeList;
						addPlaceholderItems();
						shareMeAdapter.setData(shareMeList);
						break;
					}
					// 更新数据库缓存
					MailDb.getInstance().delete(
							"delete from scheduleshareddata where share_state = " + currentType);
					// The tab's cached rows are deleted first, then the fresh list is written, so
					// loadShareList reads only the latest reply.
					MailDb.getInstance().createBatch(datalist, new ScheduleSharedData());
				} else {
					batchError(data);
				}
				break;
			case INVOKE_SCHEDULE_ADD_SHARED:
				Jmodel<List<String>> model = GsonUtils.getJmodel(result,
						new TypeToken<List<String>>() {
						}.getType());
				if ("0".equals(model.getError_code())) {
					// When some picked members were already shared, the has_shared toast was shown
					// earlier and the success toast is left out.
					if (!alreadyShared)
					    ToastUtil.showToast(ScheduleShareActivity.this,
							getResources().getString(R.string.text_home_add_success));
				} else {
					batchError(model);
				}
				break;
			case INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE:
				Jmodel<List<String>> inviteModel = GsonUtils.getJmodel(result,
						new TypeToken<List<String>>() {
						}.getType());
				if ("0".equals(inviteModel.getError_code())) {
					if (!alreadyShared)
					    ToastUtil.showToast(ScheduleShareActivity.this,
							getString(R.string.invite_share_success));
				} else {
					batchError(inviteModel);
				}
				break;
			case INVOKE_SCHEDULE_REMOVE_SHARED:
				Jmodel<List<String>> removeModel = GsonUtils.getJmodel(result,
						new TypeToken<List<String>>() {
						}.getType());
				if ("0".equals(removeModel.getError_code())) {
					ToastUtil.showToast(ScheduleShareActivity.this,
							getResources().getString(R.string.delete_success));
				} else {
					batchError(removeModel);
				}
				break;
            case INVOKE_SCHEDULE_REMOVE_SHARE_ME:
                Jmodel<List<String>> removeShareMe = GsonUtils.getJmodel(result,
                        new TypeToken<List<String>>() {
                        }.getType());
                if ("0".equals(removeShareMe.getError_code())) {
                    ToastUtil.showToast(ScheduleShareActivity.this,
                            getResources().getString(R.string.delete_success));
                } else {
                    batchError(removeShareMe);
                }
                break;
			}

		} catch (Resources.NotFoundException res) {
			// Only missing resources are caught here; the toast names a failing interface.
			ToastUtil.showToast(ScheduleShareActivity.this, getString(R.string.interface_error));
		}
	}

	/**
	 * Always puts the add slot at index 0. The delete toggle is added only when a real row exists.
	 * Example: an empty reply gives [add] plus the overlay, while one member gives [add, remove,
	 * member].
	 */
	private void addPlaceholderItems() {
		ScheduleSharedData item = new ScheduleSharedData();
		// The negative id keeps placeholders out of preselection and invites, which take only ids
		// above zero; share_state follows the tab so cached copies reload with it.
		item.setOther_member_id(-1);
		item.setShare_state(currentType);
		if (currentType == 0) {
			myShareList.add(0, item);
			if (myShareList.size() > 1) {
				item = new ScheduleSharedData();
				item.setOther_member_id(-2);
				item.setShare_state(currentType);
				myShareList.add(1, item);
			} else {
				hintLayout.setVisibility(View.VISIBLE);
                noShareHintView.setText(getString(R.string.schedule_no_share_hint));
			}
		} else {
			shareMeList.add(0, item);
			if (shareMeList.size() > 1) {
				item = new ScheduleSharedData();
				item.setOther_member_id(-2);
				item.setShare_state(currentType);
				shareMeList.add(1, item);
			} else {
				hintLayout.setVisibility(View.VISIBLE);
                noShareHintView.setText(getString(R.string.schedule_no_share_me_hint));
			}
		}
	}

	/**
	 * Binds the grid rows for either tab, reading currentType and deleteMode from the activity on
	 * each bind.
	 */
	private class ScheduleShareAdapter extends CommonAdapter {

		/**
		 * Hold only the views of the row most recently bound.
		 */
		private View deleteView, unreadView;

		public ScheduleShareAdapter(Context context, int itemLayoutId) {
			super(context, itemLayoutId);
		}
		
		@Override
		public void convert(ViewHolder viewHolder, Object item, int position) {
			bindItem(viewHolder, (ScheduleSharedData) item, position);
		}
		
		public void bindItem(ViewHolder view, ScheduleSharedData data, int position) {
			deleteView = view.getView(R.id.iv_delete);
			unreadView = view.getView(R.id.tv_unread);
			// Both badges start hidden so each branch shows only the one it needs.
			deleteView.setVisibility(View.GONE);
			unreadView.setVisibility(View.GONE);
			// The first two positions are drawn as fixed add and remove buttons whatever their
			// data holds.
			if (position == 0) {
				view.setImageResource(R.id.iv_avatar, R.drawable.setting_add);
				if (currentType == 0)
					view.setText(R.id.tv_name, mContext.getString(R.string.add));
				else
					view.setText(R.id.tv_name, mContext.getString(R.string.invite));
			} else if (position == 1) {
				view.setImageResource(R.id.iv_avatar, R.drawable.setting_remove);
				view.setText(R.id.tv_name, mContext.getString(R.string.group_member_del));
			} else {
				if (currentType == 0) {
					LoadImageUtils.getInstance().loadAvatar(data.getName(),
							data.getAvatar(), (ImageView) view.getView(R.id.iv_avatar));
					view.setText(R.id.tv_name, data.getName());
					if (deleteMode) {
						deleteView.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the badge's space, so rows on tab 0
						// keep the same layout in both modes.
						deleteView.setVisibility(View.INVISIBLE);
					}
				} else if (currentType == 1) {
					// In delete mode the delete badge replaces the unread badge; outside it, the
					// unread badge shows only for a positive count.
					if (data.getUnread_num() > 0 && !deleteMode) {
						unreadView.setVisibility(View.VISIBLE);
						deleteView.setVisibility(View.GONE);
					} else if (deleteMode){
                        unreadView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
						unreadView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.GONE);
					}
					// The count text is set even when the badge is hidden, so it is correct
					// whenever the badge becomes visible.
					view.setText(R.id.tv_unread, "" + data.getUnread_num());
					view.setText(R.id.tv_name, data.getName());
					LoadImageUtils.getInstance().loadAvatar(data.getName(),
							data.getAvatar(), (ImageView) view.getView(R.id.iv_avatar));
				}
			}
		}
	}

}
