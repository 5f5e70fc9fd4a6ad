/*
 * Shows one schedule's details, participants and replies, and lets the user edit, delete, invite,
 * accept, decline or reply to it. init reads the intent extras: a NewScheduleData passed in the
 * intent is bound straight away with the remind and repeat rows hidden, otherwise loadDetail asks
 * the server for it. Every server call goes through MAsyncTask.invokeApi with this activity as the
 * callback, and onPostExecute dispatches on the request interface. A successful detail load resets
 * reply paging, requests the first reply page, sets button visibility from the initiator and
 * rebinds the views. The fields scheduleData, participants, replyMode and replyId carry state from
 * the click handlers to shareToFeed and to the edit screen.
 */
package com.selrivo.youpu.app.schedule2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.ReplyAdapter;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.ScheduleChangeEvent;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.ExpandableHeightListView;
import com.galnovex.chaoke.base.esn.vo.EditScheduleData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailReply;
import com.galnovex.chaoke.base.esn.vo.MemailReplyInfo;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.sns.im.core.YYIMDBNotifier;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own click, pull-to-refresh and reply-deletion listener. It also receives EventBus
 * events in onEventMainThread between registration in init and unregistration in onDestroy.
 */
public class NewScheduleDetailActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
                                                                             PullToRefreshBase.OnRefreshListener2<ScrollView>,
                                                                             ReplyAdapter.OnReplyDeletedListener {

    /**
     * Read from the "schedule_id" extra, -1 when absent. The detail, reply, delete and respond
     * requests use it, while invite, share and edit use scheduleData.getId() instead.
     */
    private int scheduleId;
    /**
     * Holds the initiator followed by the accepted users. bindSchedule rebuilds it, and
     * shareToFeed sends it to the feed screen as "email_info".
     */
    private ArrayList<ScheduleUser> participants = new ArrayList<>();
    private PullToRefreshScrollView refreshScrollView;
    private EmptyView emptyView;
    private TextView replyNumView;
    /**
     * Set to 5 by the reply button and to 1 by tapping a reply. Only mode 1 makes shareToFeed add
     * the "rid" extra.
     */
    private int replyMode;

    /**
     * Rid of the reply last tapped in the list. shareToFeed parses it with Integer.parseInt, so it
     * must hold a numeric string whenever replyMode is 1.
     */
    private String replyId = "-1";

    /**
     * Paging cursor for replies. Null asks for the first page and replaces the adapter data.
     * Otherwise it holds the key of the last loaded reply, set in onPullUpToRefresh, and the next
     * page is appended.
     */
    private String pageKey;

    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private TextView remindView;
    private TextView repeatView;
    private TextView typeView, addressView;
    private TextView agreeText, waitText, refusedText;

    private ExpandableHeightListView replyListView;
    private ReplyAdapter replyAdapter;
    private LinearLayout replyLayout, inviteLayout;
    private LinearLayout editLayout, deleteLayout;
    private LinearLayout denyLayout, acceptLayout;
    private LinearLayout moreLayout;

    /**
     * Latest reply-page response. Its total count drives the count label and onReplyDeleted, and
     * its has-more flag decides whether pulling up loads another page.
     */
    private MemailReplyInfo replyInfo;
    /**
     * This initial value is overwritten in init by the "schedule_data" extra, which may leave it
     * null. Each successful detail response replaces it again.
     */
    private NewScheduleData scheduleData = new NewScheduleData();

    /**
     * Created on the first invite and then reused.
     */
    ContactsSelectHelper contactsHelper;

    /**
     * Passed to the contact picker as maxNum and checked again while building the invite id list.
     */
    private final int maxReceivers = 100;

    /**
     * typeFrom is 0 by default and 1 from startWithGroup; together with the member's status it
     * decides which buttons and replies show. memberId defaults to the current user's id.
     */
    private int typeFrom, memberId;
    /**
     * Defaults to true when the extra is missing. It is set to true after the user accepts, so the
     * next updateButtons call takes the member branch.
     */
    private boolean isRelation;
    /**
     * Set only by updateButtons after a detail load. When the schedule came in through the intent
     * it stays false, so edit and delete do nothing.
     */
    private boolean isOwner;
    private boolean isShareToMe; // 是否是别人转发给我的
    private boolean isOutApp;

    /**
     * Routes clicks from the action buttons and the navigation bar by view id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.ll_edit:
                    if (isOwner) {
                        editSchedule();
                    }
                    break;
                case R.id.ll_invite:
                    // Preselects every current member in the picker, or nobody when the schedule
                    // has no participant part.
                    inviteUsers(scheduleData.getPart() != null ? scheduleData.getPart().getAllMember() : new ArrayList<ScheduleUser>());
                    break;
                case R.id.ll_reply:
                    // Mode 5 opens the feed screen without a reply id, as a plain reply to the
                    // schedule.
                    replyMode = 5;
                    shareToFeed();
                    break;
                case R.id.ll_delete:
                    if (isOwner) {
                        // Type 0 is the only confirmation type that goes on to deleteSchedule.
                        showConfirmDialog(getString(R.string.delete_schedule), 0);
                    }
                    break;
                case R.id.ll_deny:
                    // respondInvite sends 0 for decline and 1 for accept.
                    respondInvite(0);
                    break;
                case R.id.ll_accept:
                    respondInvite(1);
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_schedule_detail);
        scheduleId = getIntent().getIntExtra("schedule_id", -1);
        // Falls back to the logged-in user when the caller gives no member id.
        memberId = getIntent().getIntExtra("curr_member_id", UserInfoManager.getInstance().getMuserId());
        isShareToMe = getIntent().getBooleanExtra("is_share_to_me", false); // 是否是别人转发给我的
        typeFrom = getIntent().getIntExtra("type_from", 0);
        isOutApp = getIntent().getBooleanExtra("is_out_app", false);
        isRelation = getIntent().getBooleanExtra("is_relation", true);
        // qz_id is not declared in this class, so it comes from the base activity. shareToFeed
        // sends it as "crossSpaceId".
        qz_id = getExtraQzId();
        // Null unless the caller passed a full schedule. Whether this is null decides between
        // local binding and a server load.
        scheduleData = (NewScheduleData) getIntent().getSerializableExtra("schedule_data");
        // Records a "view" event keyed by the schedule id.
        DataCollectionManager.getInstance().batchCollectionData("-3", "view", String.valueOf(scheduleId));
        // Must run after scheduleData is read, because initViews checks it before attaching the
        // refresh listener. It must also run before bindSchedule or loadDetail, which write into
        // the views it looks up.
        initViews();
        // A preloaded schedule hides the action row and the remind and repeat rows. No detail
        // request and no reply request are made for it.
        if (scheduleData != null) {
            emptyView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_remind).setVisibility(View.GONE);
            findViewById(R.id.ll_repeat).setVisibility(View.GONE);
            bindSchedule();
        }
        else {
            loadDetail();
        }
        // From here on, EventBus events reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    // 通过群组日程界面进入
    public static void startWithGroup(Activity activity, int scheduleId, String groupId, String discussionId, int requestCode) {
        // Group entry point: typeFrom 1 plus the group and discussion ids. editSchedule reads
        // these ids back to set create_source, and the result goes to the caller's requestCode.
        Intent intent = new Intent(activity, NewScheduleDetailActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("curr_member_id", UserInfoManager.getInstance().getMuserId());
        intent.putExtra("type_from", 1);
        intent.putExtra("schedule_group_id", groupId);
        intent.putExtra("schedule_discussion_id", discussionId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Plain entry point with no result and no group ids, so editing from here sets create_source
     * to 0.
     */
    public static void start(Activity activity, int scheduleId, int memberId, int typeFrom) {
        Intent intent = new Intent(activity, NewScheduleDetailActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("curr_member_id", memberId);
        intent.putExtra("type_from", typeFrom);
        activity.startActivity(intent);
    }

    // 获取回复列表
    private void loadReplies() {
        // Requests 20 replies. The first page uses r_type 0. Later pages use r_type 1 with the id
        // and key of the last loaded reply, so the server continues after it.
        Map<String, String> params = new HashMap<>();
        params.put("scheduleId", scheduleId + "");
        params.put("count", String.valueOf(20));
        params.put("member_id", String.valueOf(memberId));
        List<MemailReply> items = replyAdapter.getData();
        if (pageKey != null) {
            // pageKey is only set from the last adapter item, so r_id and key both describe the
            // same reply.
            params.put("r_id", items.get(items.size() - 1).getId());
            params.put("r_type", "1");
            params.put("key", pageKey);
        }
        else {
            params.put("r_type", "0");
        }
        // The response arrives in onPostExecute under INVOKE_GET_SCHEDULE_REPLY_LIST.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_GET_SCHEDULE_REPLY_LIST, params, this);
    }

    /**
     * Fills every text view from scheduleData, builds the accepted, waiting and refused lines, and
     * rebuilds participants. It runs after each successful detail load and once in init for a
     * preloaded schedule.
     */
    private void bindSchedule() {
        titleView.setText(scheduleData.getTitle());
        timeView.setText(scheduleData.getShow_time());
        addressView.setText(scheduleData.getAddr());
        // Timed schedules pick their remind text by the index remindIndexOf returns for
        // remindTime. All-day schedules use their own table.
        if (scheduleData.getIs_all_day() == 0) {
            remindView.setText(ScheduleRemindActivity.REMIND_TEXTS[NewCreateScheduleActivity.remindIndexOf(scheduleData.getRemindTime())]);
        }
        else {
            // All-day remind values of 7 or more are clamped to index 6; for example, 9 shows the
            // text at index 6.
            remindView.setText(ScheduleRemindActivity.ALL_DAY_REMIND_TEXTS[scheduleData.getAll_day_remind_time() < 7 ? scheduleData.getAll_day_remind_time() : 6]);
        }
        // A remind_type of 5 or more falls back to index 0.
        repeatView.setText(ScheduleTypeActivity.REPEAT_NAMES[scheduleData.getRemind_type() < 5 ? scheduleData.getRemind_type() : 0]);
        // cate is 1-based: cate 3 reads index 2, and cate 7 or more reads index 0. The public or
        // private suffix depends on is_public being the string "1".
        typeView.setText(ScheduleTypeActivity.TYPE_NAMES[scheduleData.getCate() < 7 ? scheduleData.getCate() - 1 : 0]
                + ("1".equals(scheduleData.getIs_public()) ? "（公开日程）" : "（私密日程）"));
        contentView.setText(scheduleData.getContent());
        ScheduleUser initiator = scheduleData.getInitiator(); // 创建者
        if (scheduleData.getPart() != null) {

            ArrayList<ScheduleUser> accept = scheduleData.getPart().getAccept();
            ArrayList<ScheduleUser> wait = scheduleData.getPart().getWait();
            ArrayList<ScheduleUser> refused = scheduleData.getPart().getRefused();

            // Builds the initiator with a creator tag, then each accepted name. Every name is
            // followed by a separator, and the last separator is trimmed below.
            StringBuilder sb = new StringBuilder();

            if (initiator != null) {
                sb.append(initiator.getName() + "(创建人)、");
            }
            if (accept != null && accept.size() > 0) {
                for (int i = 0; i < accept.size(); i++) {
                    sb.append(accept.get(i).getName()).append("、");
                }

            }
            // Drops the final separator, so names A then B end as "A(创建人)、B".
            sb.replace(sb.length() - 1, sb.length(), "");
            agreeText.setText(sb);

            if (wait != null && wait.size() > 0) {
                // Colors the four-character label at the start of the line; the span 0 to 4 covers
                // exactly that prefix.
                ForegroundColorSpan buleSpan = new ForegroundColorSpan(Util.getMColor(getResources(), R.color.schedule_work));
                StringBuilder b = new StringBuilder("待接受：");
                for (ScheduleUser u : wait) {
                    b.append(u.getName()).append("、");
                }
                // Removes the trailing separator, so waiting users X and Y read as the label
                // followed by "X、Y".
                b.replace(b.length() - 1, b.length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(b);
                ssb.setSpan(buleSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                waitText.setVisibility(View.VISIBLE);
                waitText.setText(ssb);
            }
            else {
                waitText.setVisibility(View.GONE);
            }

            if (refused != null && refused.size() > 0) {
                // Same layout as the waiting line, with its own label and color. The line is
                // hidden when nobody has refused.
                ForegroundColorSpan buleSpan = new ForegroundColorSpan(Util.getMColor(getResources(), R.color.app_color_new_schedule));
                StringBuilder b = new StringBuilder("已拒绝：");
                for (ScheduleUser u : refused) {
                    b.append(u.getName()).append("、");
                }
                b.replace(b.length() - 1, b.length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(b);
                ssb.setSpan(buleSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                refusedText.setVisibility(View.VISIBLE);
                refusedText.setText(ssb);
            }
            else {
                refusedText.setVisibility(View.GONE);
            }

            // Cleared first so that repeated bindSchedule calls do not duplicate entries.
            if (participants.size() != 0) {
                participants.clear();
            }
            // The initiator goes in first, then the accepted users. Waiting and refused users are
            // left out, so the feed screen receives only these.
            participants.add(initiator);
            if (scheduleData.getPart() != null) {
                addParticipants(accept);
            }
        }
        else {
            // Without a participant part, the agree line shows the logged-in user's name as
            // creator, and participants is not rebuilt.
            agreeText.setText(UserInfoManager.getInstance().getUserName() + "(创建人)");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so the finished activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null or empty lists are ignored; otherwise every user is appended after the existing
     * entries.
     */
    private void addParticipants(List<ScheduleUser> groupMembers) {
        if (groupMembers == null || groupMembers.size() == 0) {
            return;
        }
        participants.addAll(groupMembers);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh is only wired for schedules not marked as from the phone. loadDetail
        // makes the same check, so such schedules never reload.
        if (scheduleData == null || !scheduleData.isFromPhone()) {
            refreshScrollView.setOnRefreshListener(this);
        }
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        titleView = (TextView) findViewById(R.id.schedule_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        addressView = (TextView) findViewById(R.id.tv_address);

        remindView = (TextView) findViewById(R.id.tv_remind_time);
        repeatView = (TextView) findViewById(R.id.tv_repeat);
        typeView = (TextView) findViewById(R.id.tv_type);

        replyListView = (ExpandableHeightListView) findViewById(R.id.lv_reply);
        // This activity is passed twice. It implements ReplyAdapter.OnReplyDeletedListener, which
        // lets the adapter reach onReplyDeleted.
        replyAdapter = new ReplyAdapter(this, this);
        replyListView.setAdapter(replyAdapter);
        replyListView.setOnItemClickListener(this);

        agreeText = (TextView) findViewById(R.id.tv_people_agree);
        waitText = (TextView) findViewById(R.id.tv_people_stay);
        refusedText = (TextView) findViewById(R.id.tv_people_deny);

        moreLayout = (LinearLayout) findViewById(R.id.ll_more_operate);
        replyNumView = (TextView) findViewById(R.id.tv_reply_num);

        replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);

        denyLayout = (LinearLayout) findViewById(R.id.ll_deny);
        acceptLayout = (LinearLayout) findViewById(R.id.ll_accept);

        replyLayout.setOnClickListener(clickListener);
        inviteLayout.setOnClickListener(clickListener);
        editLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
        denyLayout.setOnClickListener(clickListener);
        acceptLayout.setOnClickListener(clickListener);
        // The navigation bar shares the same click listener as the action buttons.
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 0 comes from editSchedule, and it and 3 reload the
        // detail. The feed screen's request 4 and codes 1 and 2 change nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 3:
                    loadDetail();
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }
    }

    /**
     * The positive button dismisses the dialog and, for type 0, deletes the schedule. The negative
     * button only dismisses.
     */
    private void showConfirmDialog(String message, final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type == 0)
                    deleteSchedule();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Turns the current members into Member objects and then into ISelectUser entries that the
     * picker shows as preselected. It opens the picker, and the callback sends the chosen ids as
     * an invite request.
     */
    private void inviteUsers(ArrayList<ScheduleUser> memberList) {
        List<Member> members = new ArrayList<>();
        Member member;
        for (ScheduleUser user : memberList) {
            member = new Member();
            member.setAvatar(user.getAvatar());
            member.setMember_id(user.getMember_id() + "");
            member.setHas_read(String.valueOf(1));
            member.setName(user.getName());
            member.setHas_read(user.getHas_read());
            member.setRefused(user.getRefused());
            members.add(member);
        }

        if (contactsHelper == null) {
            contactsHelper = new ContactsSelectHelper();
        }

        ContactSelectInput input = ContactSelectInput.newInput();
        input.navTitle = getResources().getString(R.string.select_pariticipant);
        input.navColor = Util.getMColor(getResources(), R.color.app_color_schedule);
        input.model = 1;
        input.fromType = 0;
        input.selectedDel = false;
        input.maxNum = maxReceivers;

        List<ISelectUser> selectUsers = new ArrayList<>();
        for (Member m : members) {
            UserData userData = null;
            try {
                userData = UserData.newInstance(m.getMember_id() + "", m.getName(), m.getAvatar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selectUsers.add(userData.toISelectUser());
        }

        // The picker opens with the existing members already selected.
        input.initSelectDatas = selectUsers;

        contactsHelper.startSelectUser(this, 0, String.valueOf(System.currentTimeMillis()), 0, input, new ICallback() {
            @Override
            public void onResult(Object o) {
                // The picker's result is cast to a list of ISelectUser and handed to
                // inviteSelected.
                List<ISelectUser> list = (List<ISelectUser>) o;
                inviteSelected(list);
            }

            public void inviteSelected(final List<ISelectUser> selectedUsers) {
                // Posted to the main handler, so the request and any toast run on the UI thread
                // whatever thread delivers the picker result.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        if (selectedUsers != null) {
                            try {
                                StringBuffer sbResult = new StringBuffer();
                                // Joins the ids of entries with a non-empty id using commas; for
                                // example, ids 7 and 9 give "7,9".
                                for (int i = 0; i < selectedUsers.size(); i++) {
                                    ISelectUser user = selectedUsers.get(i);
                                    if (user != null && !TextUtils.isEmpty(user.getId())) {
                                        // The limit is checked against the list position. The
                                        // entry at position 100 shows a toast and ends the loop,
                                        // and the ids gathered before it are still sent.
                                        if (i + 1 > maxReceivers) {
                                            ToastUtil.showShortToast(NewScheduleDetailActivity.this, R.string.app_memail_receiver_limit);
                                            break;
                                        }
                                        if (i > 0) {
                                            sbResult.append(",");
                                        }
                                        sbResult.append(user.getId());
                                    }
                                }

                                Map<String, String> params = new HashMap<>();
                                params.put("scheduleId", String.valueOf(scheduleData.getId()));
                                params.put("memberIds", sbResult.toString());

                                // TaskMessage what 0 tags the call. Its response is handled under
                                // INVOKE_SCHEDULE_INVITE_USER, which reloads the detail on
                                // success.
                                MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, null), ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_USER, params, NewScheduleDetailActivity.this);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Opens the feed composer in view mode 13 for this schedule. It adds the reply id in reply
     * mode 1 and the participants serialized through UserData.toString. Request 4 is not acted on
     * in onActivityResult.
     */
    private void shareToFeed() {
        Intent intent = new Intent(context, FeedOperateActivity.class);

        intent.putExtra("KEY_SHARE_INFO", String.valueOf(scheduleData.getId()));
        // 13 is also the event mode that onEventMainThread treats as a reply-list refresh.
        intent.putExtra("KEY_VIEW_MODE", 13);
        intent.putExtra("crossSpaceId", qz_id);
        intent.putExtra("member_id", memberId);
        if (replyMode == 1) {
            intent.putExtra("rid", Integer.parseInt(replyId));
        }
        ArrayList<String> emailInfo = new ArrayList<>();
        // A JSONException ends the loop, so participants already added are kept and later ones are
        // dropped.
        try {
            for (int i = 0; i < participants.size(); i++) {
                ScheduleUser userInfoEx = participants.get(i);
                UserData userData;
                userData = UserData.newInstance(userInfoEx.getMember_id(), userInfoEx.getMobile(), userInfoEx.getName(), userInfoEx.getAvatar());
                emailInfo.add(userData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("email_info", emailInfo);
        startActivityForResult(intent, 4);
    }

    /**
     * Sends only the schedule id. On success, onPostExecute posts ScheduleChangeEvent, removes the
     * phone-calendar copy when sync is on, and finishes.
     */
    private void deleteSchedule() {
        Map<String, String> params = new HashMap<>();
        params.put("scheduleId", scheduleId + "");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_DELETE_SCHEDULE_NEW, params, this);
    }

    // 拒绝 0
    // 接受 1
    private void respondInvite(int type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");
        params.put("scheduleId", scheduleId + "");
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(type, null), ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_SINGLE, params, this);
    }

    /**
     * Copies the schedule into EditScheduleData for the create screen. It is opened with request
     * code 0, so a RESULT_OK return reloads the detail.
     */
    private void editSchedule() {
        Intent intent = new Intent(this, NewCreateScheduleActivity.class);
        EditScheduleData data = new EditScheduleData();
        data.id = scheduleData.getId();
        data.avatar = scheduleData.getAvatar();
        data.title = scheduleData.getTitle();
        data.start_time = scheduleData.getStart_time();
        data.end_time = scheduleData.getEnd_time();
        data.addr = scheduleData.getAddr();
        data.is_all_day = scheduleData.getIs_all_day();
        data.member_id = scheduleData.getMember_id();
        data.remindTime = scheduleData.getRemindTime();
        data.allDayRemindTime = scheduleData.getAll_day_remind_time();
        data.content = scheduleData.getContent();
        data.beforeId = scheduleData.getBeforeId();
        data.nextId = scheduleData.getNextId();
        data.initiator = scheduleData.getInitiator();
        data.cate = scheduleData.getCate();
        data.is_public = scheduleData.getIs_public();
        data.remind_type = scheduleData.getRemind_type();
        data.repeat_end_time = scheduleData.getRepeat_end_time();
        // Accepted and waiting users both become editable participants. Refused users are not
        // passed on.
        if (scheduleData.getPart() != null) {
            ArrayList<ScheduleUser> partEx = new ArrayList<>();
            if (scheduleData.getPart().getAccept() != null) {
                partEx.addAll(scheduleData.getPart().getAccept());
            }
            if (scheduleData.getPart().getWait() != null) {
                partEx.addAll(scheduleData.getPart().getWait());
            }
            data.part = partEx;
        }
        data.is_public = scheduleData.getIs_public();
        data.initiator_id = scheduleData.getInitiator_id();
        data.remind_type = scheduleData.getRemind_type();
        String groupIdStr = getIntent().getStringExtra("schedule_group_id");
        String discussionId = getIntent().getStringExtra("schedule_discussion_id");
        data.groupId = groupIdStr;
        data.discussionGroupId = discussionId;
        // Opening through start gives no group or discussion id, so create_source is 0. Opening
        // through startWithGroup gives create_source typeFrom, which is 1.
        if (TextUtils.isEmpty(groupIdStr) && TextUtils.isEmpty(discussionId)) {
            data.create_source = 0;
        }
        else {
            data.create_source = typeFrom;
        }
        intent.putExtra("schedule_data", data);
        startActivityForResult(intent, 0);
    }

    /**
     * Does nothing for a schedule marked as from the phone. Otherwise it requests the detail for
     * the current member, handled under INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL.
     */
    public void loadDetail() {
        if (scheduleData == null || !scheduleData.isFromPhone()) {
            Map<String, String> params = new HashMap<>();
            params.put("member_id", memberId + "");
            params.put("scheduleId", scheduleId + "");
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL, params, this);
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface interfaceName, String result) {
        try {
            switch (interfaceName) {
                case INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL:
                    Jmodel jModel = GsonUtils.getJmodel(result, NewScheduleData.class);
                    if ("0".equals(jModel.getError_code())) {
                        emptyView.setVisibility(View.GONE);
                        // Resetting pageKey before loadReplies makes the reply response replace
                        // the list rather than append to it.
                        pageKey = null;
                        scheduleData = (NewScheduleData) jModel.getData();
                        loadReplies();
                        if (scheduleData != null) {
                            // The initiator's member id decides isOwner and which action buttons
                            // show, before the views are rebound.
                            updateButtons(scheduleData.getInitiator().getMember_id());
                            bindSchedule();
                        }
                    }
                    else if ("100250001".equals(jModel.getError_code())) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else if ("100250000".equals(jModel.getError_code())) {
                        ToastUtil.showToast(this, jModel.getError_description());
                        onBackPressed();
                    }
                    else {
                        batchError(jModel);
                    }
                    // Stops the refresh indicator 500 ms later whatever the outcome, including
                    // error codes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshScrollView.onRefreshComplete();
                        }
                    }, 500);
                    break;
                case INVOKE_DELETE_SCHEDULE_NEW:
                    Jmodel model = GsonUtils.getJmodel(result, NewScheduleData.class);
                    if ("0".equals(model.getError_code())) {
                        ToastUtil.showToast(this, getResources().getString(R.string.delete_success));
                        EventBus.getDefault().post(new ScheduleChangeEvent());
                        // Phone-calendar sync defaults to on when the preference has never been
                        // set.
                        boolean syncPhone = SharedPreferencesUtil.getBoolean(this, NewScheduleActivity.syncPhoneKey, true);
                        if (syncPhone) {
                            CalenderUtil.delSchedule(YouPuApplication.getContext(), scheduleId);
                        }
                        finish();
                    }
                    else {
                        batchError(model);
                    }
                    break;
                case INVOKE_GET_SCHEDULE_REPLY_LIST:
                    Jmodel model1 = GsonUtils.getJmodel(result, MemailReplyInfo.class);
                    if ("0".equals(model1.getError_code())) {
                        replyInfo = (MemailReplyInfo) model1.getData();
                        // A null pageKey means the first page, which replaces the list; later
                        // pages are appended.
                        if (pageKey == null) {
                            replyAdapter.setData(replyInfo.getReplies());
                        }
                        else {
                            replyAdapter.addData(replyInfo.getReplies());
                        }
                        if (replyInfo != null) {
                            // The reply list sits inside the scroll view, so its height is
                            // recomputed from its children after the data changes.
                            Util.setListViewHeightBasedOnChildren(replyListView);
                        }
                        replyNumView.setText(String.format(getString(R.string.app_schedule_reply_num), replyInfo.getTotalCount()));
                        // Replies show only when the count is above zero and one of these holds: a
                        // relation entry with typeFrom 0, a group entry with typeFrom 1 or 2 and
                        // status 0 or 1, or status 3. For example, typeFrom 1 with status 2 and 5
                        // replies stays hidden.
                        if (replyInfo.getTotalCount() > 0 && ((isRelation && typeFrom == 0)
                                        || ((scheduleData.getMemberCurrenStatus() == 0 || scheduleData.getMemberCurrenStatus() == 1) && (typeFrom == 1 || typeFrom == 2)) ||
                                        scheduleData.getMemberCurrenStatus() == 3)) {
                            replyNumView.setVisibility(View.VISIBLE);
                            replyListView.setVisibility(View.VISIBLE);
                        }
                        else {
                            replyNumView.setVisibility(View.GONE);
                            replyListView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        ToastUtil.showToast(context, model1.getError_description());
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshScrollView.onRefreshComplete();
                        }
                    }, 500);
                    break;
                case INVOKE_SCHEDULE_INVITE_USER:
                    // On success the detail reloads after 500 ms, refreshing the participant lines
                    // with the new invitees.
                    Jmodel model2 = GsonUtils.getJmodel(result, new TypeToken<List<Member>>() {}.getType());
                    if (model2.getError_code().equals("0")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDetail();
                            }
                        }, 500);
                        ToastUtil.showToast(context, "增加成功");
                    }
                    else {
                        ToastUtil.showToast(context, model2.getError_description());
                    }
                    break;
                case INVOKE_SCHEDULE_INVITE_SINGLE:
                    try {
                        Jmodel json = GsonUtils.getJmodel(result, null);
                        // Besides "0", the five listed codes are also handled as a completed
                        // response.
                        if ("0".equals(json.getError_code()) || "26009".equals(json.getError_code())
                                        || "26010".equals(json.getError_code()) || "26011".equals(json.getError_code())
                                        || "26012".equals(json.getError_code()) || "28001".equals(json.getError_code())) {
                            // msg.what carries the type sent by respondInvite: 0 is decline and 1
                            // is accept.
                            if (msg.what == 0) {
                                ToastUtil.showToast(this, "已拒绝");

                                // The callback runs whatever the granted and denied lists contain.
                                // If sync is on, it deletes the phone-calendar entry by schedule
                                // id.
                                PermissionManager.getInstance().requestCalendarStatus(this, 1, new PermissionManager.PermissionCallback() {
                                    @Override
                                    public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions,
                                                    @NonNull List<String> deniedPermissions) {
                                        boolean syncPhone = SharedPreferencesUtil.getBoolean(NewScheduleDetailActivity.this, NewScheduleActivity.syncPhoneKey, true);
                                        if (syncPhone) {
                                            CalenderUtil.delSchedule(YouPuApplication.getContext(), scheduleData.getId());
                                        }
                                    }
                                });

                                // Leaves the page right after starting the permission request,
                                // without waiting for its callback.
                                onBackPressed();
                            }
                            else {
                                // Marking the relation makes the reload that follows show the
                                // member buttons. The permission callback then inserts or updates
                                // the schedule in the phone calendar if sync is on.
                                isRelation = true;
                                loadDetail();
                                ToastUtil.showToast(this, "已接受");

                                PermissionManager.getInstance().requestCalendarStatus(this, 1, new PermissionManager.PermissionCallback() {
                                    @Override
                                    public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions,
                                                    @NonNull List<String> deniedPermissions) {
                                        boolean syncPhone = SharedPreferencesUtil.getBoolean(NewScheduleDetailActivity.this, NewScheduleActivity.syncPhoneKey, true);
                                        if (syncPhone) {
                                            CalenderUtil.insertOrUpdateSchedule(scheduleData);
                                        }
                                    }
                                });

                            }
                            // Runs after both a decline and an accept, so the IM side is notified
                            // that a pending item changed.
                            YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                        }
                        else {
                            batchError(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    // 修改操作按钮
    private void updateButtons(int ownerId) {
        isOwner = UserInfoManager.getInstance().getMuserId() == ownerId;
        // The owner sees reply, invite, edit and delete, but no accept or decline.
        if (isOwner) {
            moreLayout.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);

            denyLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.GONE);
        }
        // 通过关系链 或者 通过群组已经接受的日程
        else if ((isRelation && typeFrom == 0) || (scheduleData.getMemberCurrenStatus() == 1 && (typeFrom == 1 || typeFrom == 2))) {
            moreLayout.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.VISIBLE);

            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);

            acceptLayout.setVisibility(View.GONE);
            denyLayout.setVisibility(View.VISIBLE);
        }
        else if (scheduleData.getMemberCurrenStatus() == 0) {
            moreLayout.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);

            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);

            acceptLayout.setVisibility(View.VISIBLE);
            denyLayout.setVisibility(View.VISIBLE);
        }
        else if (scheduleData.getMemberCurrenStatus() == 3) {
            moreLayout.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.GONE);

            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);

            acceptLayout.setVisibility(View.GONE);
            denyLayout.setVisibility(View.GONE);
        }
        else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping a reply stores its rid and switches to reply mode 1, so the feed screen answers
        // that reply.
        switch (parent.getId()) {
            case R.id.lv_reply:
                MemailReply item = (MemailReply) replyAdapter.getItem(position);
                replyId = item.getRid();
                replyMode = 1;
                shareToFeed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        pageKey = null;
        loadReplies();
        loadDetail();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The last loaded reply's key becomes the cursor for the next page.
        List<MemailReply> items = replyAdapter.getData();
        if (items != null && items.size() > 0) {
            pageKey = items.get(items.size() - 1).getKey();
        }
        if (replyInfo != null) {
            // When the server reports no more pages, or no page has loaded yet, the refresh
            // indicator just stops.
            if (replyInfo.isHasMore() == 0) {
                refreshView.onRefreshComplete();
            }
            else {
                loadReplies();
            }
        }
        else {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * A mode-13 event while the page is visible reloads the first reply page. Any other event, or
     * mode 13 while not visible, reloads the whole detail.
     */
    public void onEventMainThread(EventFactory.Event event) {
        if (event.getMode() == 13 && isVisible()) {
            pageKey = null;
            loadReplies();
        }
        else {
            loadDetail();
        }
    }

    @Override
    public void onReplyDeleted() {
        replyInfo.setTotalCount(replyInfo.getTotalCount() - 1);
        if (replyInfo.getTotalCount() <= 0) {
            replyNumView.setVisibility(View.GONE);
        }
        else {
            replyNumView.setText(String.format(getString(R.string.app_schedule_reply_num), replyInfo.getTotalCount()));
        }
    }
}
