/*
 * Shows one schedule fetched from the server, with its reply thread, its people lists and the
 * actions that start from it. init reads the schedule id from the intent, builds the views and
 * calls loadDetail. Every server response arrives in onPostExecute and is dispatched by request
 * interface. A successful detail response resets reply paging, requests the first reply page and
 * rebinds all views from the new schedule. The shared fields schedule, users, replyKey/replyInfo
 * and remindIndex carry state between the click handlers, the dialogs and onActivityResult, which
 * reacts to request codes 0, 2, 3 and 5.
 */
package com.selrivo.youpu.app.schedule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.ReplyAdapter;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.ExpandableHeightListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.MemailReply;
import com.galnovex.chaoke.base.esn.vo.MemailReplyInfo;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleDataWithOutFile;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程详情Activity
 */
public class ScheduleDetailActivity extends MFragmentActivity2 implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>,
		ActionSheet.ActionSheetListener {

	/**
	 * Log tag used by the error handlers below.
	 */
	private static final String TAG = ScheduleDetailActivity.class
			.getSimpleName();

	/**
	 * Id of the schedule currently shown; it is -1 when the intent carries no extra, and it is
	 * replaced by beforeId or nextId when the user navigates.
	 */
	private int scheduleId;
	/**
	 * Sent as member_id with the detail, delete and remind-time requests.
	 */
	private int memberId;

	/**
	 * Starts as an empty instance and is replaced by the data of each successful detail response.
	 */
	private ScheduleData schedule = new ScheduleData();

	/**
	 * Initiator first, then participants, then knowers, rebuilt by bindSchedule; share people are
	 * not included. It supplies the contacts for openReplyFeed and selectTalkMembers.
	 */
	private ArrayList<ScheduleUser> users = new ArrayList<ScheduleUser>();

	/**
	 * Ids of the neighbouring schedules taken from the last detail; the navigation buttons treat 0
	 * as no neighbour.
	 */
	private int beforeId;
	private int nextId;

	private PullToRefreshScrollView refreshView;

	private TextView titleView;
	private TextView timeView;
	private TextView addressView;
	private TextView remindTimeView;
	private View remindIconView;
	private TextView contentView;

	private TextView initiatorView;
	private TextView participantsView;
	private TextView knowerView;
	private TextView sharePeopleView;

	private ExpandableHeightListView replyListView;
	private ReplyAdapter replyAdapter;

	private ContentWithMutliAttachmentView attachmentView;

	private LinearLayout replyCountLayout;

	/**
	 * Exists only between showRemindDialog and an ok/cancel click, which dismisses it and sets it
	 * to null.
	 */
	private AlertDialog remindDialog;
	/**
	 * Recreated each time showRemindDialog runs.
	 */
	private SelectItemAdapter selectAdapter;
	/**
	 * Index into remindTimes; it is both the checked row in the dialog and the value
	 * modifyRemindTime sends.
	 */
	private int remindIndex = 0;
	/**
	 * Reminder options in minutes, shared with CreateScheduleActivity.remindMinutes.
	 */
	private Integer[] remindTimes;
	/**
	 * Decides how SelectItemAdapter draws rows and which index onItemClick changes; this class
	 * only ever sets "dialog_type_remind".
	 */
	private String dialogType;
	private int selectedCallIndex;

	private TextView editView, deleteView;

	/**
	 * Fid of the reply being answered; it is parsed as an int only when replyTargetMode is 1.
	 */
	private String replyFid = "-1";

	/**
	 * Filled in init; positions 0 to 3 match the click cases and the type extras 17 to 20 in
	 * openUserList.
	 */
	private String[] labels;

	/**
	 * Last reply page received; its hasMore flag decides whether a pull-up loads more.
	 */
	private MemailReplyInfo replyInfo;

	/**
	 * Paging cursor: null means the first page, otherwise it holds the key of the last loaded
	 * reply.
	 */
	private String replyKey;

	/**
	 * 0 replies to the schedule itself, 1 replies to the reply picked in the list.
	 */
	private int replyTargetMode;

	private boolean isOwner;

	private ScheduleDataWithOutFile editData;

	private List<ScheduleUser> sharePeople;

	/**
	 * The views must exist before loadDetail, because its response binds into them; remindTimes
	 * must be set before that response reaches bindSchedule.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_detail);
		labels = new String[] { "创建人", "参与人", getResources().getString(R.string.task_knowner), "共享人" };
		scheduleId = getIntent().getIntExtra("schedule_id", -1);
		memberId = getIntent().getIntExtra("curr_member_id", -1);
		qz_id = getExtraQzId();
		MLog.i(getClass().getSimpleName(), "oncreate" + "qzid" + qz_id);
		remindTimes = CreateScheduleActivity.remindMinutes;

		initViews();
		loadDetail();
		EventBus.getDefault().register(this);
	}

	/**
	 * Requests up to 20 replies. With a cursor it sends r_type 1, the last loaded reply's id and
	 * replyKey, so it relies on the adapter holding replies whenever replyKey is set. Without a
	 * cursor it sends r_type 0 for the first page.
	 */
	private void loadReplies() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("schedule_id", scheduleId + "");
		paras.put("count", String.valueOf(20));
		paras.put("crossSpaceId", String.valueOf(qz_id));
		List<MemailReply> replies = replyAdapter.getData();
		if (replyKey != null) {
			paras.put("r_id", replies.get(replies.size() - 1).getId());
			paras.put("r_type", "1");
			paras.put("key", replyKey);
		} else {
			paras.put("r_type", "0");
		}
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_GET_SCHEDULE_REPLY_LIST,
				paras, this);
	}

	/**
	 * 绑定日程数据
	 * 
	 */
	private void bindSchedule() {
		beforeId = schedule.getBeforeId();
		nextId = schedule.getNextId();
		titleView.setText(schedule.getTitle());

		long startTime, endTime;
		// The server gives times in epoch seconds as strings; multiplying by 1000 gives the
		// milliseconds DateUtil formats, e.g. "1000" becomes 1000000.
		startTime = Long.parseLong(schedule.getStart_time()) * 1000;
		endTime = Long.parseLong(schedule.getEnd_time()) * 1000;
		String timeRange = DateUtil.getTimeFormat(startTime) + " 至 "
				+ DateUtil.getTimeFormat(endTime);
		timeView.setText(timeRange);
		addressView.setText(schedule.getAddr());
		// Selects the option matching the saved reminder; if none matches, remindIndex keeps its
		// earlier value (0 at first).
		int remindTime = schedule.getRemindTime();
		for (int i = 0; i < remindTimes.length; ++i) {
			if (remindTimes[i] == remindTime) {
				remindIndex = i;
				break;
			}
		}
		// Positive minutes get the 提前 prefix, e.g. 30 gives "提前30分钟"; 0 gives "无" with no prefix.
		String remindDesc = remindTime > 0 ? "提前"
				+ formatRemindTime(remindTime) : formatRemindTime(remindTime);
		remindTimeView.setText(remindDesc);
		contentView.setText(schedule.getContent());
		attachmentView.setAllFile(schedule.getAttachs());

		ScheduleUser initiator = schedule.getInitiator();
		if (initiator != null && initiator.getName() != null) {
			initiatorView.setText(initiator.getName());
		}

		// Cleared so that reloading a schedule does not duplicate people.
		if (users.size() != 0) {
			users.clear();
		}

		users.add(initiator);

		ArrayList<ScheduleUser> part = schedule.getPart();
		ArrayList<ScheduleUser> knower = schedule.getKnower();

		// Kept in a field so openUserList can skip an empty share list.
		sharePeople = schedule.getShare_people();

		fillUserNames(participantsView, part);
		fillUserNames(knowerView, knower);
		fillUserNames(sharePeopleView, sharePeople);

		addUsers(part);

		addUsers(knower);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Joins names with "、", e.g. A and B become "A、B"; a null or empty list clears the text.
	 */
	private void fillUserNames(TextView container, List<ScheduleUser> users) {
		StringBuilder bf = new StringBuilder();
		if (users == null || users.size() == 0) {
			container.setText(bf.toString());
		} else {
			for (int i = 0; i < users.size(); ++i) {
				if (i != 0) {
					bf.append("、");
				}
				bf.append(users.get(i).getName());
			}

			container.setText(bf.toString());
		}
	}

	/**
	 * The parameter shadows the field, hence this.users; null or empty lists add nothing.
	 */
	private void addUsers(List<ScheduleUser> users) {
		if (users != null && users.size() != 0) {
			this.users.addAll(users);
		}
	}

	/**
	 * The annotation covers setRotation below, which needs API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		refreshView.setOnRefreshListener(this);

		remindIconView = (View) findViewById(R.id.iv_remind_time);
		titleView = (TextView) findViewById(R.id.schedule_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time);
		addressView = (TextView) findViewById(R.id.tv_address);
		remindTimeView = (TextView) findViewById(R.id.tv_remind_time);
		// Hidden until updateOwnerViews finds the current user is the initiator.
		remindIconView.setVisibility(View.INVISIBLE);

		initiatorView = (TextView) findViewById(R.id.tv_initator);
		initiatorView.setOnClickListener(clickListener);
		participantsView = (TextView) findViewById(R.id.tv_participants);
		participantsView.setOnClickListener(clickListener);
		knowerView = (TextView) findViewById(R.id.tv_knower);
		knowerView.setOnClickListener(clickListener);
		sharePeopleView = (TextView) findViewById(R.id.tv_share_people);
		sharePeopleView.setOnClickListener(clickListener);

		LinearLayout attachsView = (LinearLayout) findViewById(R.id.ll_attachs);

		replyListView = (ExpandableHeightListView) findViewById(R.id.lv_reply);
		replyAdapter = new ReplyAdapter(this);
		replyListView.setAdapter(replyAdapter);
		replyListView.setOnItemClickListener(this);

		// Turns the shared address icon 270 degrees for this screen.
		findViewById(R.id.iv_address).setRotation(270);

		replyCountLayout = (LinearLayout) findViewById(R.id.ll_reply_num);

		TextView replyView = (TextView) findViewById(R.id.tv_replay);
		editView = (TextView) findViewById(R.id.tv_edit);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		ImageView moreView = (ImageView) findViewById(R.id.iv_more);
		moreView.setColorFilter(Util.getMColor(getResources(),
				R.color.color_schedule));

		replyView.setOnClickListener(clickListener);
		editView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		moreView.setOnClickListener(clickListener);
		findViewById(R.id.nav_bar).setOnClickListener(clickListener);

		// The attachment view is built in code and placed in the ll_attachs container;
		// bindSchedule fills it.
		attachmentView = new ContentWithMutliAttachmentView(this);
		attachsView.addView(attachmentView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled. Codes 0 (edit) and 3 (user list) reload the detail,
		// 2 is the contact pick for a call, and 5 is a completed phone binding.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
			case 3:
				loadDetail();
				break;
			case 2:
				// Each "data2" entry is a UserData JSON string. Only entries with a mobile or
				// landline number become call members, using the first avatar; if none qualify, no
				// call starts. A JSONException drops the whole selection.
				if (data != null) {
					List<String> list = data
							.getStringArrayListExtra("data2");
					if (list != null && list.size() != 0) {
						try {
							UserData userData;
							ArrayList<TalkMember> callMembers = new ArrayList<TalkMember>();
							for (String memberStr : list) {
								TalkMember member = new TalkMember();
								userData = UserData.newInstance(memberStr);
								String phone = userData.getMobilePhone();
								if (Util.isMobileNum(phone)
										|| Util.isTelNum(phone)) {
									member.setId(userData.getId());
									member.setName(userData.getName());
									member.setAvatar(userData.getAvatars()[0]);
									member.setPhone(userData.getMobilePhone());
									member.setMemberType(0);
									callMembers.add(member);
								}
							}
							if (callMembers.size() != 0) {
								Intent intent = new Intent(this,
										TalkCallActivity.class);
								intent.putExtra("model", 1);
								intent.putParcelableArrayListExtra(
										"members",
										callMembers);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 5:
				selectTalkMembers();
			}
		}
	}

	/**
	 * One listener for every clickable view in this screen and in the remind dialog, dispatched by
	 * view id.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.nav_right_bt:
				// nav_right_bt moves to beforeId and nav_right_bt2 to nextId; an id of 0 shows the
				// first/last toast instead of loading.
				if (beforeId != 0) {
					scheduleId = beforeId;
					loadDetail();
				} else {
					ToastUtil.showToast(ScheduleDetailActivity.this,
							getResources().getString(R.string.first_data));
				}
				break;
			case R.id.nav_right_bt2:
				if (nextId != 0) {
					scheduleId = nextId;
					loadDetail();
				} else {
					ToastUtil.showToast(ScheduleDetailActivity.this,
							getResources().getString(R.string.end_data));
				}
				break;
			case R.id.iv_more:
				showMoreMenu();
				break;
			case R.id.ok:
				// The label is updated before the server answers; schedule's remind time changes
				// only when the request succeeds in onPostExecute.
				Integer minutes = remindTimes[remindIndex];
				String desc = minutes > 0 ? "提前"
						+ formatRemindTime(minutes)
						: formatRemindTime(minutes);
				remindTimeView.setText(desc);
				// 修改提醒时间
				modifyRemindTime();
			// ok has no break and falls through here, so the dialog closes after saving as well as
			// on cancel.
			case R.id.cancel:
				remindDialog.dismiss();
				remindDialog = null;
				break;
			case R.id.tv_delete:
				// Only the initiator may delete or edit; updateOwnerViews also hides these buttons
				// for others.
				if (isOwner) {
					showConfirmDialog(getString(R.string.delete_schedule), 0);
				}
				break;
			case R.id.tv_edit:
				if (isOwner) {
					editSchedule();
				}
				break;
			case R.id.tv_remind_time:
				// dialogType must be set before rows are drawn, and showRemindDialog must run
				// before setData because it creates selectAdapter.
				dialogType = "dialog_type_remind";
				showRemindDialog();
				selectAdapter.setData(Arrays.asList(remindTimes));
				break;
			case R.id.tv_replay:
				replyTargetMode = 0;
				openReplyFeed();
				break;
			case R.id.tv_initator:
				ArrayList<ScheduleUser> list = new ArrayList<ScheduleUser>();
				list.add(schedule.getInitiator());
				openUserList(list, labels[0]);
				break;
			case R.id.tv_participants:
				// is_public "0" marks a private schedule, whose participant and knower lists show
				// a toast instead of opening; the initiator and share lists always open.
				if ("0".equals(schedule.getIs_public())) {
					ToastUtil
							.showToast(ScheduleDetailActivity.this,
									getString(R.string.private_cannot_add));
				} else {
					openUserList(schedule.getPart(), labels[1]);
				}
				break;
			case R.id.tv_knower:
				if ("0".equals(schedule.getIs_public())) {
					ToastUtil
							.showToast(ScheduleDetailActivity.this,
									getString(R.string.private_cannot_add));
				} else {
					openUserList(schedule.getKnower(), labels[2]);
				}
				break;
			case R.id.tv_share_people:
				openUserList(schedule.getShare_people(), labels[3]);
				break;
			}
		}

	};

	/**
	 * Builds the action sheet; the entry order fixes the indices in onOtherButtonClick: 0
	 * discussion chat, 1 forward as memail, 2 call.
	 */
	private void showMoreMenu() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.message));
		list.add(getString(R.string.app_memail));
		list.add(getString(R.string.app_talk));
		String[] btms = list.toArray(new String[0]);
		int color = Util.getMColor(getResources(), R.color.color_schedule);
		ActionSheet.createBuilder(context, getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(btms)
				.setOtherButtonTitlesColor(color)
				.setCancelButtonTitlesColor(color)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * action 0 deletes the schedule; any other value looks up the bound discussion group.
	 */
	private void showConfirmDialog(String message, final int action) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action == 0) {
					deleteSchedule();
				} else {
					queryBindGroup();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * from_type "25" with the schedule id identifies this schedule's group; the success branch
	 * passes the same pair to goDiscussionChat.
	 */
	private void queryBindGroup() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("from_type", "25");
		paras.put("from_id", schedule.getId() + "");
		paras.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.IM,
				RequestInterface.ACTION_GET_BIND_DGROUP, paras, this);
	}

	private void openUserList(ArrayList<ScheduleUser> users, String label) {
		// msg_secret is 1 only when the current user is the initiator and the list is participants
		// or knowers, e.g. opening the initiator list always sends 0.
		boolean mstalk = schedule.getInitiator() != null
				&& !labels[3].equals(label)
				&& !labels[0].equals(label)
				&& schedule.getInitiator().getMember_id() == UserInfoManager
						.getInstance().getMuserId();
		List<Member> newusers = new ArrayList<Member>();
		// An empty share list opens nothing. The other lists are converted to Member objects, with
		// the second setHas_read call deciding the read flag.
		if (labels[3].equals(label) && (sharePeople == null || sharePeople.size() == 0)) {
			return;
		} else {
			for (ScheduleUser userdata : users) {
				Member member = new Member();
				member.setAvatar(userdata.getAvatar());
				member.setMember_id(userdata.getMember_id() + "");
				member.setHas_read(String.valueOf(1));
				member.setName(userdata.getName());
				member.setHas_read(userdata.getHas_read());
				member.setRefused(userdata.getRefused());
				newusers.add(member);
			}
			Intent intent = new Intent(this, ScheduleUsersActivity.class);
			intent.putExtra("listuser", (Serializable) newusers);
			intent.putExtra("mid", schedule.getId() + "");
			intent.putExtra("msg_secret", mstalk ? 1 : 0);
			// The type extras 17 to 20 follow label order; for 18 to 20 the matching list size is
			// passed as extra_member_count.
			if (labels[0].equals(label)) {
				intent.putExtra("type", 17);
			} else if (labels[1].equals(label)) {
				intent.putExtra("type", 18);
				intent.putExtra("extra_member_count", schedule.getPart()
						.size());
			} else if (labels[2].equals(label)) {
				intent.putExtra("type", 19);
				intent.putExtra("extra_member_count", schedule.getKnower()
						.size());
			} else if (labels[3].equals(label)) {
				intent.putExtra("type", 20);
				intent.putExtra("extra_member_count", schedule.getShare_people()
						.size());
			}

			intent.putExtra("nav_bg", R.color.app_color_schedule);
			intent.putExtra("nav_title", label);
			// Request code 3 reloads the detail on RESULT_OK, so changes made in the user list
			// appear here.
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Opens the reply composer in view mode 13. In mode 1 it passes the chosen reply's fid as rid.
	 * The schedule's people go as UserData JSON strings; a JSONException stops adding people, but
	 * the composer still opens with those collected so far.
	 */
	private void openReplyFeed() {
		Intent intent = new Intent(context, FeedOperateActivity.class);
		intent.putExtra("KEY_SHARE_INFO", schedule.getId()
				+ "");
		intent.putExtra("KEY_VIEW_MODE", 13);
		intent.putExtra("crossSpaceId", qz_id);
		if (replyTargetMode == 1) {// 回复某条评论，需要添加rid
			intent.putExtra("rid", Integer.parseInt(replyFid));
		}
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < users.size(); ++i) {
				ScheduleUser user = users.get(i);
				list.add(UserData.newInstance(user.getMember_id(),
						user.getMobile(), user.getName(), user.getAvatar())
						.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("email_info", list);
		startActivityForResult(intent, 4);
	}

	/**
	 * Sends the option at remindIndex; schedule is updated only after a success response.
	 */
	private void modifyRemindTime() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("member_id", "" + memberId);
		paras.put("scheduleId", "" + scheduleId);
		paras.put("qz_id", String.valueOf(qz_id));
		paras.put("remindTime", remindTimes[remindIndex] + "");
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_MODIFY_REMIND_TIME, paras,
				this);
	}

	/**
	 * Under 10 minutes the value is zero-padded (5 gives "05分钟"), 0 gives "无", 10 to 59 prints as
	 * is, and 60 or more becomes whole hours by integer division (90 gives "1小时").
	 */
	public static String formatRemindTime(int time) {
		String desc;
		if (time < 60) {
			if (time < 10) {
				desc = "0" + time + "分钟";
				if (time == 0) {
					desc = "无";
				}
			} else {
				desc = time + "分钟";
			}
		} else {
			desc = time / 60 + "小时";
		}

		return desc;
	}

	private void forwardAsMemail() {
		Intent intent = new Intent(this, AddMemailActivity.class);
		Memail memail = new Memail();
		memail.setTitle(schedule.getTitle());
		// The secret flag is the inverse of is_public: "1" gives "0", and any other value gives
		// "1".
		memail.setSecret("1".equals(schedule.getIs_public()) ? "0" : "1");
		memail.setContent(schedule.getContent());
		memail.setMemberArr(toMembers(schedule.getPart()));
		memail.setCopyMemberArr(toMembers(schedule.getKnower()));
		// Overwrites the content set above with the displayed text, which bindSchedule took from
		// schedule.getContent().
		memail.setContent(contentView.getText().toString());

		intent.putExtra("memail_data", GsonUtils.toJson(memail));
		startActivity(intent);
	}

	/**
	 * Copies each person into a Member with the id as a string; a null or empty list gives an
	 * empty list.
	 */
	private List<Member> toMembers(ArrayList<ScheduleUser> users) {
		List<Member> result = new ArrayList<Member>();
		if (users != null && users.size() != 0) {
			Member member;
			ScheduleUser user;
			for (int i = 0; i < users.size(); ++i) {
				user = users.get(i);
				member = new Member();
				member.setMember_id(String.valueOf(user.getMember_id()));
				member.setAvatar(user.getAvatar());
				member.setHas_read(user.getHas_read());
				member.setMobile(user.getMobile());
				member.setName(user.getName());
				member.setRefused(user.getRefused());

				result.add(member);
			}
		}
		return result;
	}

	/**
	 * Row clicks go to the activity's onItemClick, where the list id is not lv_reply and so
	 * reaches the default branch; ok and cancel go to clickListener.
	 */
	private void showRemindDialog() {
		remindDialog = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_remind_time, null);
		ListView listView = (ListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(clickListener);
		view.findViewById(R.id.ok).setOnClickListener(clickListener);
		selectAdapter = new SelectItemAdapter<Integer>(this,
				R.layout.list_item_remind_time);
		listView.setAdapter(selectAdapter);
		remindDialog.setView(view, 0, 0, 0, 0);
		remindDialog.show();
	}

	/**
	 * A success response closes this screen in onPostExecute.
	 */
	private void deleteSchedule() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("member_id", "" + memberId);
		paras.put("scheduleId", "" + scheduleId);
		paras.put("qz_id", String.valueOf(qz_id));
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_DELETE_SCHEDULE, paras, this);
	}

	/**
	 * editData is reused and refreshed from schedule. Attachments are not copied, only the image
	 * count, and getAttachs() must be non-null. Request code 0 reloads the detail when editing
	 * succeeds.
	 */
	private void editSchedule() {
		Intent intent = new Intent(this, CreateScheduleActivity.class);
		if (editData == null) {
			editData = new ScheduleDataWithOutFile();
		}
		editData.id = schedule.getId();
		editData.avatar = schedule.getAvatar();
		editData.title = schedule.getTitle();
		editData.start_time = schedule.getStart_time();
		editData.end_time = schedule.getEnd_time();
		editData.addr = schedule.getAddr();
		editData.is_all_day = schedule.getIs_all_day();
		editData.member_id = schedule.getMember_id();
		editData.remindTime = schedule.getRemindTime();
		editData.content = schedule.getContent();
		editData.beforeId = schedule.getBeforeId();
		editData.nextId = schedule.getNextId();
		editData.initiator = schedule.getInitiator();
		editData.part = schedule.getPart();
		editData.knower = schedule.getKnower();
		editData.is_public = schedule.getIs_public();
		editData.initiator_id = schedule.getInitiator_id();
		editData.remind_type = schedule.getRemind_type();

		intent.putExtra("schedule_img_count", schedule.getAttachs().getImage() != null? schedule
				.getAttachs().getImage().size():0);
		intent.putExtra("schedule_data", editData);
		startActivityForResult(intent, 0);
	}

	/**
	 * Public entry point for refreshing; the response is handled in the
	 * INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL case of onPostExecute.
	 */
	public void loadDetail() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("member_id", "" + memberId);
		paras.put("scheduleId", "" + scheduleId);
		paras.put("qz_id", String.valueOf(qz_id));
		MLog.i(getClass().getSimpleName(), "qzid" + qz_id);
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL, paras,
				this);
	}

	/**
	 * Error code "0" means success in every case; only Resources.NotFoundException is caught,
	 * shown as an interface error toast.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			RequestInterface requestInterface, String responseDate) {
		Jmodel model = null;
		try {
			switch (requestInterface) {
			case INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL:
				model = GsonUtils.getJmodel(responseDate, ScheduleData.class);
				if ("0".equals(model.getError_code())) {
					// The first reply page is requested before binding, so replies arrive later.
					// updateOwnerViews expects the new schedule to have an initiator.
					replyKey = null;
					loadReplies();
					this.schedule = (ScheduleData) model.getData();
					updateOwnerViews(this.schedule.getInitiator().getMember_id());
					bindSchedule();
				} else if ("28001".equals(model.getError_code())
						|| "28004".equals(model.getError_code())) {
					ToastUtil.showToast(this, model.getError_description());
					finish();
				} else {
					batchError(model);
				}
				break;
			case INVOKE_SCHEDULE_DELETE_SCHEDULE:
				model = GsonUtils.getJmodel(responseDate, ScheduleData.class);
				if ("0".equals(model.getError_code())) {
					finish();
					ToastUtil
							.showToast(
									ScheduleDetailActivity.this,
									getResources().getString(
											R.string.delete_success));
				} else {
					batchError(model);
				}

				break;
			case INVOKE_SCHEDULE_MODIFY_REMIND_TIME:
				model = GsonUtils.getJmodel(responseDate, ScheduleData.class);
				if ("0".equals(model.getError_code())) {
					ToastUtil.showToast(ScheduleDetailActivity.this,
							getResources().getString(R.string.modify_success));
					schedule.setRemindTime(remindTimes[remindIndex]);
				} else {
					batchError(model);
				}
				break;
			case ACTION_GET_BIND_DGROUP:
				// The raw response is parsed again to read "data"; the DiscussionGData result is
				// not kept. A JSONException from this parsing skips opening the chat.
				model = GsonUtils.getJmodel(responseDate, null);
				if ("0".equals(model.getError_code())) {
					try {
						JSONObject jsonObject = new JSONObject(responseDate);
						new DiscussionGData(jsonObject.optString("data"));
						ContactsClickListenerUtil.goDiscussionChat(this,
								"25",
								String.valueOf(schedule.getId()));
					} catch (JSONException e) {
						MLog.e(TAG, e.toString());
					}
				} else {
					HttpResultUtil.showErrorByTipLevel(this, model);
				}
				break;
			case INVOKE_SCHEDULE_GET_SCHEDULE_REPLY_LIST:
				// Stops the pull spinner first, whatever the result.
				refreshView.onRefreshComplete();
				model = GsonUtils.getJmodel(responseDate, MemailReplyInfo.class);
				if ("0".equals(model.getError_code())) {
					replyInfo = ((MemailReplyInfo) model.getData());
					// A first-page load (no cursor) replaces the list; a cursor load appends to
					// it.
					if (replyKey == null) {
						replyAdapter.setData(replyInfo.getReplies());
					} else {
						replyAdapter.addData(replyInfo.getReplies());
					}

					if (replyInfo != null) {
						Util.setListViewHeightBasedOnChildren(replyListView);
					}

					setText(
							R.id.tv_reply_num,
							String.format(
									getString(R.string.app_schedule_reply_num),
									replyInfo.getTotalCount()));
					// With a total of 0 the count row and the list are hidden.
					if (replyInfo.getTotalCount() > 0) {
						replyCountLayout.setVisibility(View.VISIBLE);
						replyListView.setVisibility(View.VISIBLE);
					} else {
						replyCountLayout.setVisibility(View.GONE);
						replyListView.setVisibility(View.GONE);
					}

				} else {
					ToastUtil.showToast(context, model.getError_description());
				}
				break;
			}
		} catch (Resources.NotFoundException e) {
			ToastUtil.showToast(this, getString(R.string.interface_error));
		}

	}

	/**
	 * The owner is the initiator: when the initiator's member id equals the logged-in user's id,
	 * edit, delete and the remind-time click are enabled; otherwise they are hidden and the click
	 * is removed.
	 */
	private void updateOwnerViews(int ownerId) {
		isOwner = UserInfoManager.getInstance().getMuserId() == ownerId;
		if (isOwner) {
			editView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			remindIconView.setVisibility(View.VISIBLE);
			remindTimeView.setOnClickListener(clickListener);
		} else {
			editView.setVisibility(View.INVISIBLE);
			deleteView.setVisibility(View.INVISIBLE);
			remindIconView.setVisibility(View.INVISIBLE);
			remindTimeView.setOnClickListener(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A reply row opens the composer aimed at that reply; any other list is the select dialog,
		// whose click only moves the chosen index and redraws, with nothing saved until ok.
		switch (parent.getId()) {
		case R.id.lv_reply:
			MemailReply reply = (MemailReply) replyAdapter.getItem(position);
			replyFid = reply.getFid();
			replyTargetMode = 1;
			openReplyFeed();
			break;
		default:
			if ("dialog_type_call".equals(dialogType)) {
				selectedCallIndex = position;
			} else if ("dialog_type_remind".equals(dialogType)) {
				this.remindIndex = position;
			}
			selectAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Draws select-dialog rows according to dialogType. In the call branch, rows are users whose
	 * mobile is not "0"; row 0 is always checked and the row at selectedCallIndex toggles. In the
	 * remind branch, each minute value is formatted and only remindIndex is checked.
	 */
	private class SelectItemAdapter<T> extends CommonAdapter<T> {

		public SelectItemAdapter(Context context, int angleDataItemLayout) {
			super(context, angleDataItemLayout);
		}

		@Override
		public void convert(ViewHolder holder, T model, int position) {
			ImageView ivCheck = (ImageView) holder.getConvertView()
					.findViewById(R.id.iv_select);
			if ("dialog_type_call".equals(dialogType)) {
				ScheduleUser user = (ScheduleUser) model;

				if (!"0".equals(user.getMobile())) {
					holder.setText(R.id.text_view, user.getName());
					if (position == 0) {
						ivCheck.setSelected(true);
					} else if (selectedCallIndex == position) {
						ivCheck.setSelected(!ivCheck.isSelected());
					}
				}
			} else if ("dialog_type_remind".equals(dialogType)) {
				holder.setText(R.id.text_view,
						formatRemindTime((Integer) model));
				if (remindIndex == position) {
					ivCheck.setSelected(true);
				} else {
					ivCheck.setSelected(false);
				}
			}
		}
	}

	/**
	 * Restarts reply paging and reloads the detail; since a successful detail also calls
	 * loadReplies, the first page is requested twice.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		replyKey = null;
		loadReplies();
		loadDetail();
	}

	/**
	 * Takes the last reply's key as the cursor. If no page has arrived yet or hasMore is 0, the
	 * spinner simply stops.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		List<MemailReply> replies = replyAdapter.getData();
		if (replies != null && replies.size() > 0) {
			replyKey = replies.get(replies.size() - 1).getKey();
		}
		if (replyInfo != null) {
			if (replyInfo.isHasMore() == 0) {
				refreshView.onRefreshComplete();
			} else {
				loadReplies();
			}
		} else {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * 处理事件
	 */
	public void onEventMainThread(EventFactory.Event event) {
		// EventBus delivers this on the main thread. Mode 13 while visible reloads only the
		// replies from the first page; any other case reloads the detail, whose success also
		// reloads the replies.
		if (event.getMode() == 13
				&& isVisible()) {
			replyKey = null;
			loadReplies();
		} else {
			loadDetail();
		}
	}

	/**
	 * Nothing to do when the sheet closes.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			showConfirmDialog(getString(R.string.confirm_to_chat), 1);
			break;
		case 1:
			forwardAsMemail();
			break;
		case 2:
			UserData user = UserInfoManager.getInstance().getUserInfo();
			if (user != null) {
				// Without a bound phone, BindPhoneActivity runs with request code 5, whose
				// RESULT_OK brings the user back to selectTalkMembers; a null user does nothing.
				if (user.isPhoneBind()) {
					selectTalkMembers();
				} else {
					BindPhoneActivity.startForResult(this, false,
							user.getMobilePhone(), "dudu", true, 5);
				}
			}
			break;
		}
	}

	/**
	 * Opens contact selection for a call of at most 9 people, with the current user preselected
	 * (selected_num 1) and extra_selected_del set to false. Only this schedule's people are
	 * offered; a JSONException stops adding them. The pick returns under request code 2.
	 */
	private void selectTalkMembers() {
		Intent intent = new Intent(this, ContactsSelectActivity.class);
		intent.setAction("intent.action.talk");
		intent.putExtra("model", 1);
		intent.putExtra("max_num", 9);
		ArrayList<String> selectable = new ArrayList<String>();
		try {
			for (ScheduleUser user : users) {
				selectable.add(UserData.newInstance(user.getMember_id(),
						user.getMobile(), user.getName(), user.getAvatar())
						.toString());
			}
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		ArrayList<String> userStrs = new ArrayList<String>();
		userStrs.add(UserInfoManager.getInstance().getUserInfo().toString());
		intent.putStringArrayListExtra("extra_selected_list", userStrs);
		intent.putExtra("extra_selected_del", false);
		intent.putStringArrayListExtra("selectable_contacts", selectable);
		intent.putExtra("selected_num", 1);

		startActivityForResult(intent, 2);
	}

}
