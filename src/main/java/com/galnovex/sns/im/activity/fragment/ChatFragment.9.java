package com.galnovex.sns.im.activity.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMHelper;
import java.io.Serializable;
import java.util.List;

public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>, VoiceRecognize.VoiceRecognizeListener,
        ChatAdapterOpertionListener {

    private ChatAdapter adapter;
    private String appType;
    private PullToRefreshListView messageListView;
    private ChatContract.IPresenter mChatPresenter;//聊天表示层

    private boolean mIsRefreshing;

    /**
     * volatile, so the receiver sees the latest value written on another thread.
     */
    private volatile boolean isLoadingMessage;

    private boolean isFirstLoadMessage = true;
    private boolean isFirstShowMessageLoadView = false; //是否第一次显示对话框加载本地聊天记录界面的ListView

    /**
     * This single instance is reused, and it also serves as the lock for mIsRefreshing.
     */
    private final DelayRefreshRunnable mDelayRefreshRunnable = new DelayRefreshRunnable();

    private class DelayRefreshRunnable implements Runnable {
        private int count;

        private boolean isLoadState;

        private boolean isInit;

        @Override
        public void run() {
            updateChat(count, isLoadState, isInit);
        }
    }

    /**
     * 更新聊天内容
     */
    private class RefreshRunnable implements Runnable {

        private int count;

        private boolean isLoadState;

        private boolean isInit;

        @Override
        public void run() {
            List<YYMessage> messages;

            // A group chat whose group is not found locally loads nothing.
            if (!getChatType().equals("groupchat") || YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) != null) {
                if (TextUtils.isEmpty(appType)) {
                    messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), 0, count);
                } else {
                    messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), appType, 0, count);
                }

                // With no local messages on the first load, the spinner is shown and history is
                // fetched instead, and the run ends here without the steps below.
                if (isFirstLoadMessage && messages.size() <= 0) {
                    if (getActivity() != null) {
                        // The list view is changed only on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageListView.setRefreshing();
                                isFirstShowMessageLoadView = true; //设置第一次显示聊天记录加载ListView
                            }
                        });
                    }

                    loadHistoryMessage();
                    isFirstLoadMessage = false;
                    return;
                }

                if (isFirstLoadMessage) {//第一次创建聊天对话框需要检查请求新消息
                    checkChatVersion(IMHelper.safeGetLastSessionVersion(messages));
                    isFirstLoadMessage = false;
                }

                //更新已读及ACK
                if (isLoadState) {
                    loadMessageState(messages);
                }

                //特殊关注处理
                processSpecialFollow(messages);

                //消息标记
                List<YYMessage> copyMsgList = tryAddMessageMark(messages);
                processResultOnUiThread(2, copyMsgList);

                if (isInit) {
                }

                // The flag is guarded by the same object as the delayed refresh, and is cleared
                // only after the results are handed to the UI thread.
                synchronized (mDelayRefreshRunnable) {
                    mIsRefreshing = false;
                }
            }
        }
    }

    /**
     * 监听消息增加、修改、删除，更新聊天界面
     */
    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = getRealMsgCount();

            //数据库更新
            if (YYIMDBNotifier.MESSAGE_UPDATE.equals(intent.getAction())
                    || YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {
                // Skipped while history is loading, so this refresh does not overlap that load.
                if (!isLoadingMessage) {
                    // A count of 0 or less falls back to a window of 15 messages.
                    updateChat(count > 0 ? count : 15, false);
                }
            }
            //数据库更新，消息添加
            else if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                // The extra is keyed by this chat's id, so messages for other chats are null and
                // ignored.
                Serializable msg = intent.getSerializableExtra(getChatGroupId());
                if (msg != null) {
                    //自己发的消息，列表触底
                    if (((YYMessage) msg).getDirection().equals(1)) {
                        // A message with direction 1 scrolls the list to the bottom before the
                        // refresh.
                        messageListView.getRefreshableView().setSelection(adapter.getCount());
                    }
                    // The new message adds one to the window, so 0 becomes 1; only a negative
                    // count falls back to 15.
                    updateChat(count >= 0 ? count + 1 : 15, false);
                    mChatPresenter.checkBannedState();//检查自己是否被禁言
                }
            }
            //服务端回复发送消息状态
            else if (YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE.equals(intent.getAction())) {
                updateChat(count > 0 ? count : 15, true);
            }
            //发送消息状态
            else if (YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE.equals(intent.getAction())) {
                updateChat(count > 0 ? count : 15, false);
            }
            //聊天群信息修改
            else if (YYIMDBNotifier.CHAT_GROUP_CHANGE.equals(intent.getAction())) {
                initWaterMark();
            }
            //阅读状态
            else if (getChatType().equals("groupchat")
                    && (YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE.equals(intent.getAction())
                    || YYIMDBNotifier.MEMBER_ADD.equals(intent.getAction()) && getChatGroupId().equals(intent.getStringExtra(YYIMDBNotifier.MEMBER_ADD)))) {
                updateChat(count > 0 ? count : 15, true);
            }
            //删除群成员
            else if (getChatType().equals("groupchat")
                    && YYIMDBNotifier.MEMBER_DEL.equals(intent.getAction()) && getChatGroupId().equals(intent.getStringExtra(YYIMDBNotifier.MEMBER_DEL))) {
                tryRefreshMucReadState(true);//触发刷新已读用户列表
            }
        }
    }

    private enum ChatExtendType {
        CHAT_EXTEND_IMG,
        CHAT_EXTEND_VIDEO,
        CHAT_EXTEND_FILE,
        CHAT_EXTEND_CARD,
        CHAT_EXTEND_GPS,
        CHAT_EXTEND_TAlk,
        CHAT_EXTEND_AUTO_INPUT,
        CHAT_EXTEND_EMAIL,
        CHAT_EXTEND_SCHEDULE,
        CHAT_EXTEND_REDPACKET,          //红包
        CHAT_EXTEND_HONOUR_REDPACKET,   //专属红包
        CHAT_EXTEND_HONOUR_RAIN,        //专属红包雨
        CHAT_EXTEND_MEETING,
        CHAT_EXTEND_TASK,
        CHAT_EXTEND_ACT,
        CHAT_EXTEND_WARM,
    }
}
