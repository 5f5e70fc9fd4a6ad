/*
 * Shows the notification messages of one pubaccountchat session. The session id, the notification
 * kind (stored as an enum ordinal) and the unread count come from the intent that start builds.
 * Messages are read from the local store through getNotifyMessages, reversed, and fed to
 * OldNotifyAdapter; when the local store has too few, older messages are requested from the server
 * and then read again locally. While unread messages exist, only those are listed, followed by a
 * placeholder row, and clicking that row switches to normal paging by pulling from the end. After
 * each load, initOperateStatus queries pending request states in the background, and a broadcast
 * receiver reloads the list when the message store or users change.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.oldnotify.ESNNotifyEnum;
import com.galnovex.sns.im.adapter.oldnotify.OldNotifyAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.GidMemberId;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.ui.component.topbar.ESNPubaccountNotifyRightBtn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知详细页
 */
public class OldNotifyActivity extends SimpleTopbarActivity implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Page size for each local read and each server history request; updateNotifyMessage also uses
     * it as the threshold for reloading just one page.
     */
    public static final int MAX_MESSAGE_PAGE_SIZE = 15;
    /**
     * Returned by getTopbarRightFuncArray, so the top bar gets exactly one right-hand button of
     * this class.
     */
    private Class<?>[] rightFuncs = new Class[]{ESNPubaccountNotifyRightBtn.class}; // 右侧按钮
    private PullToRefreshListView listView;
    private OldNotifyAdapter adapter;
    /**
     * Read once from the intent in init. While it is above zero, getNotifyMessages fetches exactly
     * this many messages plus a placeholder, and pulling is disabled. Clicking the placeholder
     * sets it to zero, after which paging uses MAX_MESSAGE_PAGE_SIZE.
     */
    private int unreadMessagCount = 0; // 在进入该界面时，可能会有未读消息,真实消息数

    public static final String CHAT_GROUP_ID = "CHAT_GROUP";

    public static final String ESN_NOTIFY_TYPE = "ESN_NOTIFY_TYPE";

    public static final String UN_READ_MESSAGE_COUNT = "UN_READ_MESSAGE_COUNT"; // 未读消息个数

    /**
     * Stores the enum ordinal rather than the enum, so getEsnNotifyType returns an int and callers
     * convert it back with ESNNotifyEnum.valueOf. esnNotifyEnum must not be null, or ordinal()
     * throws.
     */
    public static void start(Context context, String chatGroupId, ESNNotifyEnum esnNotifyEnum, int unReadMessageCount) {
        Intent intent = new Intent(context, OldNotifyActivity.class);
        intent.putExtra(CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(ESN_NOTIFY_TYPE, esnNotifyEnum.ordinal());
        intent.putExtra(UN_READ_MESSAGE_COUNT, unReadMessageCount);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_esn_pubaccount);
        // Must run before getNotifyMessages, because that query depends on unreadMessagCount.
        unreadMessagCount = getUnReadMessageCount();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        List<YYMessage> initList = getNotifyMessages(0, MAX_MESSAGE_PAGE_SIZE);
        // Requests server history in two cases: on the first load when there are no local messages
        // and no unread count, or when there is an unread count but the list holds at most the
        // placeholder. For example, unread 3 with no matching local rows gives a list of one
        // placeholder, so history is fetched.
        if ((isFirstLoadMessage && initList.size() <= 0 && unreadMessagCount <= 0)|| (initList.size() <= 1 && unreadMessagCount > 0)) {
            loadHistoryMessage();
            isFirstLoadMessage = false;
        }
        // Runs in the background on the initial list; a second run follows if the history callback
        // replaces the list.
        initOperateStatus(initList);
        adapter = new OldNotifyAdapter(initList, ESNNotifyEnum.valueOf(getEsnNotifyType()), OldNotifyActivity.this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The same receiver is registered for four actions. onReceive tells them apart by action
        // string, and onDestroy unregisters the receiver once.
        registerReceiver(reveiver, new IntentFilter(YYIMDBNotifier.MESSAGE_CHANGE));
        registerReceiver(reveiver, new IntentFilter(YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE));
        registerReceiver(reveiver, new IntentFilter(YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE));
        registerReceiver(reveiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        // Called after the adapter and listeners are set, so the pull mode matches the unread
        // count read above.
        setListViewRefreshMode();
    }

    /**
     * Fetches the latest page of server history for this session. On success it ignores the
     * returned data, reads the local store again through getNotifyMessages on the callback thread,
     * then swaps the adapter list on the UI thread. Errors are ignored, so the list stays as init
     * built it.
     */
    private void loadHistoryMessage() {
        /**
         * 加载最近历史消息，在cursor获取不到消息的情况下
         */
        YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(), "pubaccountchat", 0, -1, 0, MAX_MESSAGE_PAGE_SIZE, new YYIMCallBack<List<YYMessage>>() {


            @Override
            public void onSuccess(List<YYMessage> data) {
                final List list = getNotifyMessages(0, MAX_MESSAGE_PAGE_SIZE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter change is posted with runOnUiThread because this callback
                        // may arrive off the main thread.
                        adapter.setList(list);
                        initOperateStatus(list);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String description) {

            }
        });
    }

    /**
     * With unread messages, the placeholder row drives further loading, so pulling is off.
     * Otherwise pulling from the end calls onRefresh and loadmore to fetch older messages.
     */
    private void setListViewRefreshMode() {
        if (unreadMessagCount > 0) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the single receiver instance that init registered for all four actions.
        unregisterReceiver(reveiver);
        super.onDestroy();
    }

    /**
     * 退出时,修改公众号未读消息状态
     */
    @Override
    protected void onPause() {
        // Marks the whole session with state 2 each time the screen pauses, not only when it
        // finishes.
        YYIMChatManager.getInstance().batchUpdateMessageState(getChatGroupId(), 2);
        super.onPause();
    }

    /**
     * 获取未读消息个数
     *
     * @return
     */
    private int getUnReadMessageCount() {
        Intent intent = getIntent();
        return intent.getIntExtra(UN_READ_MESSAGE_COUNT, 0);
    }

    /**
     * 获取会话ID
     *
     * @return
     */
    public String getChatGroupId() {
        return getIntent().getStringExtra(CHAT_GROUP_ID);
    }

    /**
     * 获取通知类型
     *
     * @return
     */
    private int getEsnNotifyType() {
        // Returns -1 when the extra is missing; every caller passes the result to
        // ESNNotifyEnum.valueOf.
        return getIntent().getIntExtra(ESN_NOTIFY_TYPE, -1);
    }


    /**
     * 如果有未读消息，只取未读消息并在末尾加一条标记
     *
     * @param offset
     * @param length
     * @return
     */
    private List<YYMessage> getNotifyMessages(int offset, int length) {
        // In unread mode the length argument is ignored, and exactly unreadMessagCount rows are
        // read from offset. In both modes the order the query returns is reversed before use. The
        // placeholder is a freshly constructed YYMessage; onItemClick and loadmore treat a row
        // whose pid is empty or "null" as that marker. Example: unread 4 yields up to four
        // messages plus the placeholder.
        List<YYMessage> messages = null;
        if (unreadMessagCount > 0) {
            messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), "pubaccountchat", offset, unreadMessagCount);
            Collections.reverse(messages);
            messages.add(new YYMessage()); // 添加一个无效的数据，调位置
        } else {
            messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), "pubaccountchat", offset, length);
            Collections.reverse(messages);
        }
        return messages;
    }

    /**
     * 查询消息待处理状态，并初始化
     */
    private void initOperateStatus(final List<YYMessage> list) {
        // Each call starts a new plain thread. All ESNApiHandler requests are passed null as their
        // last argument, and this method changes no views itself.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The type comes from the intent, so every message in the list is handled as one
                // kind. Types without a case, and the empty dynamic and micropost cases, send no
                // request.
                ESNNotifyEnum esnNotifyEnum = ESNNotifyEnum.valueOf(getEsnNotifyType());
                switch (esnNotifyEnum) {
                    case team:
                        /**
                         * 获取确认群申请
                         */
                        List<String> groupInviteMessageIds = new ArrayList<>();
                        List<String> groupApplyMessageIds = new ArrayList<>();
                        List<Integer> groupInviteFromIds = new ArrayList<>();
                        List<String> detailTypes = new ArrayList<>();
                        List<GidMemberId> gidMemberIds = new ArrayList<GidMemberId>();

                        // Collects only messages whose pending state is 0. Message ids stay
                        // index-aligned with sender ids (or GidMemberIds) within each request
                        // kind. detailTypes gathers entries of all three kinds in list order and
                        // is passed whole to both calls below.
                        for (YYMessage message : list) {
                            // Any exception thrown while reading one message skips only that
                            // message; the lists get its entries only after the lookups before
                            // them succeed.
                            try {
                                ESNSrcData esnSrcData = message.getChatContent().getEsnSrcData();
                                if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    groupInviteFromIds.add(Integer.valueOf(esnSrcData.getFrom_id()));
                                    groupInviteMessageIds.add(message.getPid());
                                    detailTypes.add(esnSrcData.getType_detail());
                                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    GidMemberId gidMemberId = new GidMemberId();
                                    gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
                                    gidMemberId.setMemberId(String.valueOf(esnSrcData.getAuthorid()));
                                    gidMemberIds.add(gidMemberId);
                                    groupApplyMessageIds.add(message.getPid());
                                    detailTypes.add(esnSrcData.getType_detail());
                                } else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    GidMemberId gidMemberId = new GidMemberId();
                                    gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
                                    gidMemberId.setMemberId(String.valueOf(esnSrcData.getSrcData().getInvited_member_id()));
                                    gidMemberIds.add(gidMemberId);
                                    groupApplyMessageIds.add(message.getPid());
                                    detailTypes.add(esnSrcData.getType_detail());
                                }
                            } catch (Exception ex) {

                            }
                        }
                        // Each batch is sent only when at least one message matched, so a list
                        // with no pending requests makes no network call.
                        if (groupInviteFromIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingGroupInvite(groupInviteMessageIds, UserInfoManager.getInstance().getAccessToken(), groupInviteFromIds, detailTypes, null);
                        }
                        if (gidMemberIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingGroupApplyNew(groupApplyMessageIds, UserInfoManager.getInstance().getAccessToken(), gidMemberIds, detailTypes, null);
                        }
                        break;
                    // Unlike the other cases, QZ_APPLY_NEW messages here are collected without
                    // checking for pending state 0.
                    case space:
                        /**
                         * 获取确认空间申请
                         */
                        List<String> spaceInviteMessageIds = new ArrayList<>();
                        List<Integer> spaceInviteFromIds = new ArrayList<>();
                        for (YYMessage message : list) {
                            try {
                                ESNSrcData esnSrcData = message.getChatContent().getEsnSrcData();
                                if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail())) {
                                    spaceInviteFromIds.add(Integer.valueOf(esnSrcData.getFrom_id()));
                                    spaceInviteMessageIds.add(message.getPid());
                                }
                            } catch (Exception ex) {

                            }
                        }
                        if (spaceInviteFromIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingQzApplyNew(spaceInviteMessageIds, UserInfoManager.getInstance().getAccessToken(), spaceInviteFromIds, null);
                        }
                        break;
                    case dynamic:

                        break;
                    case micropost:

                        break;
                    case system:
                        /**
                         * 系统通知
                         */
                        List<String> tagMessageIds = new ArrayList<>();
                        List<Integer> tagFromIds = new ArrayList<>();
                        List<String> qzInviteMessageIds = new ArrayList<>();
                        List<Integer> qzInviteFromIds = new ArrayList<>();
                        List<String> sysgroupInviteMessageIds = new ArrayList<>();
                        List<String> sysgroupApplyMessageIds = new ArrayList<>();
                        List<Integer> sysgroupInviteFromIds = new ArrayList<>();
                        List<String> sysdetailTypes = new ArrayList<>();
                        List<GidMemberId> sysgidMemberIds = new ArrayList<GidMemberId>();

                        for (YYMessage message : list) {
                            try {
                                ESNSrcData esnSrcData = message.getChatContent().getEsnSrcData();
                                if (ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    tagFromIds.add(Integer.valueOf(esnSrcData.getFrom_id()));
                                    tagMessageIds.add(message.getPid());
                                } else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    qzInviteFromIds.add(Integer.valueOf(esnSrcData.getFrom_id()));
                                    qzInviteMessageIds.add(message.getPid());
                                } else if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    sysgroupInviteFromIds.add(Integer.valueOf(esnSrcData.getFrom_id()));
                                    sysgroupInviteMessageIds.add(message.getPid());
                                    sysdetailTypes.add(esnSrcData.getType_detail());
                                } else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    GidMemberId gidMemberId = new GidMemberId();
                                    gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
                                    gidMemberId.setMemberId(String.valueOf(esnSrcData.getAuthorid()));
                                    sysgidMemberIds.add(gidMemberId);
                                    sysgroupApplyMessageIds.add(message.getPid());
                                    sysdetailTypes.add(esnSrcData.getType_detail());
                                } else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() == 0) {
                                    /**
                                     * 对点处理
                                     */
                                    GidMemberId gidMemberId = new GidMemberId();
                                    gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
                                    gidMemberId.setMemberId(String.valueOf(esnSrcData.getSrcData().getInvited_member_id()));
                                    sysgidMemberIds.add(gidMemberId);
                                    sysgroupApplyMessageIds.add(message.getPid());
                                    sysdetailTypes.add(esnSrcData.getType_detail());
                                }

                            } catch (Exception ex) {

                            }
                        }

                        if (tagFromIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingTagRequestApprove(tagMessageIds, UserInfoManager.getInstance().getAccessToken(), tagFromIds, null);
                        }
                        if (qzInviteFromIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingQzApplyNew(qzInviteMessageIds, UserInfoManager.getInstance().getAccessToken(), qzInviteFromIds, null);
                        }
                        if (sysgroupInviteFromIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingGroupInvite(sysgroupInviteMessageIds, UserInfoManager.getInstance().getAccessToken(), sysgroupInviteFromIds, sysdetailTypes, null);
                        }
                        if (sysgidMemberIds.size() > 0) {
                            ESNApiHandler.getInstacne().getPendingGroupApplyNew(sysgroupApplyMessageIds, UserInfoManager.getInstance().getAccessToken(), sysgidMemberIds, sysdetailTypes, null);
                        }
                        break;
                }
            }
        }).start();
    }

    /**
     * moreMark, undefined and any other value leave the title as the empty string.
     */
    @Override
    protected Object getTopbarTitle() {
        String title = "";
        ESNNotifyEnum esnNotifyEnum = ESNNotifyEnum.valueOf(getEsnNotifyType());
        switch (esnNotifyEnum) {
            case team:
                title = getString(R.string.title_group_notice);
                break;
            case space:
                title = getString(R.string.title_space_notice);
                break;
            case dynamic:
                title = getString(R.string.title_feed_notice);
                break;
            case micropost:
                title = getString(R.string.title_memail_notice);
                break;
            case system:
                title = getString(R.string.title_system_notice);
                break;
        }
        return title;
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return rightFuncs;
    }

    /**
     * 按需加载数据
     */
    private void loadmore() {
        // Reads the next local page, starting after the rows already shown, then appends it on the
        // UI thread. When the local store has no more, it asks the server for history older than
        // the newest known session version, then reads locally again. The refresh indicator is
        // cleared 200 ms after an append or a server error, and immediately if anything throws.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final List list = getNotifyMessages(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int currentCount = adapter.getCount();
                            // Inspects the last row. If it is the placeholder (empty or "null"
                            // pid), nothing is appended.
                            YYMessage message_1 = adapter.getList().get(currentCount - 1);
                            String previousMessageId = message_1.getPid();
                            if (!TextUtils.isEmpty(previousMessageId) && !"null".equals(previousMessageId)) {
                                if (list != null && list.size() > 0) {
                                /*
                                 * 在初始刷新的过程中所产生的数据
                                 */
                                    initOperateStatus(list);
                                    adapter.appendMessags(list);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.onRefreshComplete();
                                        }
                                    }, 200);
                                } else {
                                    if ((adapter.getList() != null & adapter.getList().size() > 0)) {
                                        long cursora = 0;
                                        if ((adapter.getList() != null & adapter.getList().size() > 0)) {
                                            // Scans from the last row back to the first one with a
                                            // positive session version. Example: trailing versions
                                            // 130, 125, 0 give cursor 125, so history is requested
                                            // with 124 as its bound. If no version is positive,
                                            // the cursor stays 0 and -1 is passed, the same value
                                            // loadHistoryMessage uses.
                                            for (int i = adapter.getList().size() - 1; i >= 0; i--) {
                                                YYMessage msg = adapter.getList().get(i);
                                                if (msg.getSessionVersion() > 0) {
                                                    cursora = msg.getSessionVersion();
                                                    break;
                                                }
                                            }
                                        }
                                /**
                                 * 加载最近历史消息，在cursor获取不到消息的情况下
                                 */
                                        final long finalCursora = cursora;
                                        YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(), "pubaccountchat", 0, finalCursora - 1, 0, MAX_MESSAGE_PAGE_SIZE, new YYIMCallBack<List<YYMessage>>() {
                                            @Override
                                            public void onSuccess(List<YYMessage> data) {
                                                // The callback's data is ignored. The local store is
                                                // read again from the current adapter count on the
                                                // pool thread, and the rows are appended and
                                                // status-queried on the UI thread.
                                                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        final List list = getNotifyMessages(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
                                                        runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                adapter.appendMessags(list);
                                                                /*
                                                                 * 在初始刷新的过程中所产生的数据
                                                                 */
                                                                initOperateStatus(list);
                                                                listView.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        listView.onRefreshComplete();
                                                                    }
                                                                }, 200);
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onProgress(int progress, String status) {

                                            }

                                            @Override
                                            public void onError(int code, String description) {
                                                listView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listView.onRefreshComplete();
                                                    }
                                                }, 200);
                                            }
                                        });
                                    }
                                }

                            }
                        } catch (Exception ex) {
                            // Any failure while handling the page ends the refresh at once, so the
                            // pull indicator does not stay visible.
                            listView.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadmore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because positions from the pull-to-refresh list count its header row ahead
        // of the adapter rows.
        YYMessage message = (YYMessage) adapter.getItem(position - 1);
        ESNNotifyEnum esnNotifyEnumm = null;
        // The placeholder appended by getNotifyMessages is recognised by an empty or "null" pid,
        // and is handled as moreMark whatever the screen's type.
        if (TextUtils.isEmpty(message.getPid()) || "null".equals(message.getPid())) {
            esnNotifyEnumm = ESNNotifyEnum.moreMark;
        } else {
            esnNotifyEnumm = ESNNotifyEnum.valueOf(getEsnNotifyType());
        }
        try {
            ESNSrcData esnSrcData = null;
            // Source data is read only for real notification rows. If reading it throws, the outer
            // catch drops the click.
            if (esnNotifyEnumm != ESNNotifyEnum.moreMark && esnNotifyEnumm != ESNNotifyEnum.undefined) {
                esnSrcData = message.getChatContent().getEsnSrcData();
            }
            switch (esnNotifyEnumm) {
                case team:
                    if (esnSrcData != null) {
                        ESNUIRouter.getInstance().viewPageOnRoute(this, message);
                    }
                    break;
                case space:
                    if (esnSrcData != null) {
                        ESNUIRouter.getInstance().viewPageOnRoute(this, message);
                    }
                    break;
                case dynamic:
                    if (esnSrcData != null) {
                        ESNUIRouter.getInstance().viewPageOnRoute(this, message);
                    }
                    break;
                case micropost:
                    if (esnSrcData != null) {
                        // from_id is used as the local Memail id. If the stored record's is_delete
                        // is "1", a toast is shown instead of opening the page; a missing record
                        // still opens it. A non-numeric id makes parseLong throw, which the outer
                        // catch swallows.
                        long memailId = Long.parseLong(String.valueOf(esnSrcData.getFrom_id()).trim());
                        String sql = "SELECT * FROM Memail WHERE id=" + memailId;
                        Memail memail = MailDb.getInstance().getObjcet(Memail.class, sql);
                        if (memail != null && "1".equals(memail.getIs_delete())) {
                            ToastUtil.showToast(OldNotifyActivity.this, R.string.notice_memail_deleted_tip);
                        } else {
                            ESNUIRouter.getInstance().viewPageOnRoute(this, message);
                        }
                    }
                    break;
                case system:
                    if (esnSrcData != null) {
                        ESNUIRouter.getInstance().viewPageOnRoute(this, message);
                    }
                    break;
                case moreMark:// 重新设置ListView状态
                    // Clears unread mode before reading, so getNotifyMessages now pages by
                    // MAX_MESSAGE_PAGE_SIZE with no placeholder, and pulling from the end is
                    // enabled.
                    unreadMessagCount = 0;
                    setListViewRefreshMode();
                    adapter.removeMoremark();
                    // With the placeholder removed, the adapter count equals the rows already
                    // shown, so this reads the next page. An empty result falls back to loadmore,
                    // which asks the server. The append runs the same query again rather than
                    // using this list, and the appended rows get no status query here.
                    List<YYMessage> list = getNotifyMessages(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
                    if (list == null || list.size() <= 0) {
                        loadmore();
                    } else {
                        adapter.appendMessags(getNotifyMessages(adapter.getCount(), MAX_MESSAGE_PAGE_SIZE));
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 广播接收
     */
    private NotifyChangeReveiver reveiver = new NotifyChangeReveiver();

    /**
     * Cleared in init after it triggers a history load; no other method reads it.
     */
    private boolean isFirstLoadMessage = true; // 第一次加载


    /**
     * Maps each registered action to a reload. Message changes and batch pending-state changes
     * reload without a status query, a single pending-state change reloads and queries again, and
     * a user change only redraws the existing rows.
     */
    private class NotifyChangeReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_CHANGE)) {
                updateNotifyMessage(false);
            } else if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE)) {
                updateNotifyMessage(true);
            } else if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE)) {
                updateNotifyMessage(false);
            } else if (intent.getAction().equals(YYIMDBNotifier.USER_CHANGE)) {
                adapter.notifyDataSetChanged(); // 重新刷新，更新用户
            }
        }

        /**
         * Keeps as many rows as are shown. With up to one page shown it reloads the first page;
         * otherwise it reloads from 0 with the current count, so older pages added by loadmore are
         * not dropped. Example: with 32 rows shown, the query asks for 32. In unread mode the
         * length is ignored and the unread count is used instead.
         */
        private void updateNotifyMessage(boolean needOperateStatus) {
            if (adapter.getCount() <= MAX_MESSAGE_PAGE_SIZE) {
                List list = getNotifyMessages(0, MAX_MESSAGE_PAGE_SIZE);
                if (needOperateStatus) {
                    initOperateStatus(list);
                }
                adapter.setList(list);
            } else {
                List list = getNotifyMessages(0, adapter.getCount());
                if (needOperateStatus) {
                    initOperateStatus(list);
                }
                adapter.setList(list);
            }
        }
    }
}
