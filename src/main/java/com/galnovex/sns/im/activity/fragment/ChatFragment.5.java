package com.galnovex.sns.im.activity.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYChatHasReadVersionManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.ui.emoji.view.AppExtendLinearLayout;
import com.galnovex.sns.im.ui.emoji.view.EmojiLinearLayout;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.NewMessageNavigateAction;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;
import com.galnovex.sns.im.ui.widget.quickaction.RecentImageAction;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        VoiceRecognize.VoiceRecognizeListener,ChatAdapterOpertionListener {
    private ChatAdapter adapter;
    private PullToRefreshListView messageListView;
    private View messageInputView;
    private View newMessageMark;
    private ContactsSelectHelper selectHelper;
    private ChatContract.IPresenter mChatPresenter;
    private EditText mChatEditText;
    private ImageButton mEmojiBtn;
    private EmojiLinearLayout mEmojiView;
    private ImageButton mExtendBtn;
    private AppExtendLinearLayout mExtendView;
    private ImageButton mSwitchBtn;

    // 标示下方显示的UI
    private FrameLayout mRecordView;


    private InputMethodManager inputMethodManager;

    private List<String> mediaList;

    private ChatReceiver receiver = new ChatReceiver();

    private void openMultiCallSelectPage() {
        final UserData userData = UserInfoManager.getInstance().getUserInfo();
        // Group calling needs a bound phone. Without one, the bind-phone flow is started with the
        // same request code.
        if (userData != null && userData.isPhoneBind()) {
            Bundle bundle = new Bundle();
            // When ISYINGXIAO is true, nothing happens even with a bound phone.
            if(!ESNUrlConstants.ISYINGXIAO){
                bundle.putString("discussid", getChatGroupId());
                bundle.putInt("model", 1);
                bundle.putString("nav_title", getString(R.string.select_contact));
                bundle.putInt("selected_num", 1);
                bundle.putInt("max_num", 9);
                bundle.putInt("extra_select_type", 1);
                bundle.putBoolean("extra_for_dudu", true);
                // The current user is passed as the single pre-selected entry, matching
                // selected_num 1.
                ArrayList<String> selectedList = new ArrayList<>();
                selectedList.add(UserInfoManager.getInstance().getUserInfo().toString());
                bundle.putStringArrayList("extra_selected_list", selectedList);
                bundle.putBoolean("extra_selected_del", false);

                DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS,getActivity(),bundle,new IJumpCallBack(){
                    @Override
                    public void onJump(Intent intent) {
                        intent.putExtra("for_dudu", true);
                        intent.setAction("intent.action.discuss");
                        startActivityForResult(intent,6);
                    }
                });
            }
        } else {
            // In this branch userData is null or not phone-bound, so isBind is always false.
            boolean isBind = userData != null && userData.isPhoneBind();
            String phone = userData != null ? userData.getMobilePhone() : null;
            RedirectHelper.startBindPhoneForResult(getActivity(), isBind, phone,6);
        }

    }
    @Override
    public void onPause() {
        AudioPlayerManager.getInstance().release(getFragmentActivity());
        YYIMChatManager.getInstance().batchUpdateMessageState(getChatGroupId(), 2);
        // The soft keyboard is hidden on pause only in team chat groups.
        if(isTeamChatGroup() && inputMethodManager != null && mChatEditText != null){
            inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
        }
        super.onPause();

    }
    @Override
    public void onDestroy() {
        // Must pair with a registration of receiver. Android throws if the receiver was never
        // registered.
        getFragmentActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        if (selectHelper != null) {
            selectHelper.clear();
            selectHelper = null;
        }
        // 停止语音识别
        stopVoiceRecognize();
        if(inputMethodManager != null){
            inputMethodManager = null;
        }

        // Dismissed only while the fragment is still attached.
        if (quickAction != null && ChatFragment.this.isAdded()) {
            quickAction.dismiss();
        }

        // Read state is cleared per current user id and chat group id.
        YYChatHasReadVersionManager.getInstance().clearHasRead(String.valueOf(UserInfoManager.getInstance().getMuserId()),getChatGroupId());
        super.onDestroy();

        RPRedPacketUtil.getInstance().detachView();
    }

    /**
     * 停止语音识别
     *
     */
    private void stopVoiceRecognize(){
        // Nulled after stopping, so a second call does nothing.
        if (mVoiceRecognize != null) {
            mVoiceRecognize.stopRecognize();
            mVoiceRecognize = null;
        }
    }

    // 语音识别
    private VoiceRecognize mVoiceRecognize;


    // 查看是否有新增图片的快速选择
    private RecentImageAction quickAction = null;

    // 最近添加的图片的时间戳
    private long recentImageTs = 0L;

    private void showFace() {
        // The emoji panel is initialised lazily on first show.
        if (!mEmojiView.isInit()) {
            mEmojiView.initEmoji();
        }
        // The emoji, app-extend and record panels are exclusive: showing one hides the other two.
        mIsFaceShow = true;
        mIsAppShow = false;
        mIsRecordAudioShow = false;
        mEmojiView.setVisibility(View.VISIBLE);
        mEmojiBtn.setImageResource(R.drawable.icon_emoji_selected);
        hideAppExtend();
        hideRecored();
    }

    private void hideFace() {
        mIsFaceShow = false;
        mEmojiView.setVisibility(View.GONE);
        mEmojiBtn.setImageResource(R.drawable.selector_icon_emoji);

    }

    private void showAppExtend() {
        // The extend panel is initialised lazily on first show.
        if (!mExtendView.isInit()) {
            mExtendView.initAppExtend();
        }
        mExtendView.setVisibility(View.VISIBLE);
        mExtendBtn.setBackgroundResource(R.drawable.im_plus_btn_enable);
        mIsAppShow = true;
        hideFace();
        hideRecored();
        // The app list is fetched for team chat groups only, and only while the presenter does not
        // have it yet.
        if(isTeamChatGroup() && !mChatPresenter.hasGetImAppList()){
            mChatPresenter.getImAppList(getChatGroupQzid());
        }

        // The recent-image check starts 300 ms after the panel is shown.
        mExtendBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryShowRecentImage();
            }
        }, 300);
    }

    private void hideAppExtend() {
        mExtendBtn.setBackgroundResource(R.drawable.im_plus_function_drawable);
        mExtendView.setVisibility(View.GONE);
        mIsAppShow = false;

    }

    /**
     * The record panel takes the place of the text field, which hideRecored makes visible again.
     */
    private void showRecored() {
        mRecordView.setVisibility(View.VISIBLE);
        mSwitchBtn.setImageResource(R.drawable.selector_icon_keyboard);
        mChatEditText.setVisibility(View.GONE);
        mIsRecordAudioShow = true;
        hideFace();
        hideAppExtend();
    }

    private void hideRecored() {
        mRecordView.setVisibility(View.GONE);
        mChatEditText.setVisibility(View.VISIBLE);
        mSwitchBtn.setImageResource(R.drawable.selector_icon_record);
        mIsRecordAudioShow = false;
    }

    private boolean mIsFaceShow = false;
    private boolean mIsAppShow = false;
    private boolean mIsRecordAudioShow = false;
    // 回调的资源
    private int mFrom;


    // 查看新消息提醒
    private NewMessageNavigateAction newMessageNavigateAction = null;

    /**
     * 提示新消息的跳转
     *
     * @param chat
     */

    private void tryShowNewMessageNavigate(final YYRecentChat chat) {
        // With mFrom 1 in a group chat, no new-message hint is shown.
        if (mFrom == 1 && TextUtils.equals(getChatType(), "groupchat")) {
            return;
        }
        // The first unread message's session version is the latest version minus the unread count
        // plus one, e.g. version 120 with 15 new gives 106.
        long startVersion = chat.getSessionVersion() - chat.getNewmsg_count() + 1;
        int curVersion = messageListView.getRefreshableView().getFirstVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount();
        if (curVersion <= 0) {
            curVersion = 0;
        }
        // 新消息达到10条时显示提示
        if (chat.getNewmsg_count() >= 10 && adapter.getChatList().get(curVersion).getSessionVersion() > startVersion) {
            // Reached only with at least 10 unread messages and the top visible message newer than
            // the first unread one, so the first unread message is above the screen.
            final YYMessage message = YYIMChatManager.getInstance().getMessageBySessionVersion(chat.getChatGroupId(), startVersion);
            if (message != null && newMessageNavigateAction == null && getActivity() != null) {
                // Counts above 9999 are shown as "9999+".
                String navigateName = getString(R.string.im_new_message_navigate,
                        chat.getNewmsg_count() > 9999 ? "9999+" : String.valueOf(chat.getNewmsg_count()));
                tryShowMessageNavigate(message, navigateName, new YYIMSimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        navigateToMessage(message.getPid(), message.getDate(), true, false);
                    }
                });
            }
        }
    }

    /**
     * 提示特殊消息跳转
     *
     * @param chatId
     * @param sessionVersion
     */
    private void tryShowSpecialMessageNavigate(final String chatId, final long sessionVersion) {
        if (getActivity() != null) {
            String importantNavigateName = getString(R.string.im_nav_import);
            final YYMessage message = YYIMChatManager.getInstance().getMessageBySessionVersion(chatId, sessionVersion);
            tryShowMessageNavigate(message, importantNavigateName, new YYIMSimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            navigateToMessage(message.getPid(), message.getDate(), false, false);
                        }
                    }

            );
        }

    }


    /**
     * 提示@消息跳转
     *
     * @param message
     */

    private void tryShowAtMessageNavigate(final YYMessage message) {
        if (getActivity() != null) {
            String importantNavigateName = getString(R.string.im_nav_at_me);
            tryShowMessageNavigate(message, importantNavigateName, new YYIMSimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            navigateToMessage(message.getPid(), message.getDate(), false, false);
                        }
                    }

            );
        }

    }


    /**
     * 提示跳转
     *
     * @param message
     * @param name
     * @param callBack
     */

    private void tryShowMessageNavigate(final YYMessage message, final String name, final YYIMCallBack callBack) {
        // While newMessageNavigateAction is non-null, every further navigate request does nothing,
        // so only one of these popups is shown.
        if (message != null && newMessageNavigateAction == null && getActivity() != null) {
            // Callers run on the thread pool, so the popup is built on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception while building the popup is swallowed and the popup is
                        // simply not shown.
                        newMessageNavigateAction = new NewMessageNavigateAction(getActivity());
                        // 显示新消息提醒

                        newMessageNavigateAction.addActionItem(new ActionItem(1, name, null));
                        newMessageNavigateAction.setAlign(1);
                        newMessageNavigateAction.setAnimStyle(5);

                        newMessageNavigateAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                                if (callBack != null) {
                                    callBack.onSuccess(null);
                                }
                            }
                        });
                        // This replaces the list's scroll listener. It dismisses the popup once
                        // the target message becomes the first visible row. The size checks keep
                        // get() inside the list.
                        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                try {
                                    if (newMessageNavigateAction != null && adapter.getChatList() != null && adapter.getChatList().size() > 0 && adapter.getChatList().size() > firstVisibleItem &&
                                            adapter.getChatList().get(firstVisibleItem).getSessionVersion() == message.getSessionVersion()) {
                                        newMessageNavigateAction.dismiss();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        // Dismissing removes the scroll listener, so it stops comparing rows once
                        // the popup is gone.
                        newMessageNavigateAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (messageListView != null) {
                                    messageListView.setOnScrollListener(null);
                                }
                            }
                        });
                        newMessageNavigateAction.show(newMessageMark);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 进行消息跳入的具体策略
     */
    private void strategyShowMessageNavigate() {
        // Only "chat" and "groupchat" get navigation hints.
        if (!(getChatType().equals("chat") || getChatType().equals("groupchat"))) {
            return;
        }
        // The database lookups below run off the UI thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    YYRecentChat chat = YYIMChatManager.getInstance().getRecentChatById(getChatGroupId());
                    // 区分有新的特殊人消息
                    long importantSessionVersion = 0;

                    List<String> specialMembers = IMHelper.getSpecialMembers();
                    // Special members are looked for only when the chat has unread messages, i.e.
                    // its session version is ahead of the last read one.
                    if (specialMembers != null
                            && specialMembers.size() > 0
                            && chat.getSessionVersion() > chat.getLastReadedSessionVersion()) {
                        // In a one-to-one chat the peer being a special member is enough, and the
                        // target is the last read position. In a group the target is the first
                        // special member's message after that position.
                        if (chat.getChat_type().equals("chat")) {
                            for (String id : specialMembers) {
                                if (id.equals(chat.getChatGroupId())) {
                                    importantSessionVersion = chat.getLastReadedSessionVersion();
                                    break;
                                }
                            }
                        } else if (chat.getChat_type().equals("groupchat")) {
                            YYMessage message = IMHelper.getFirstSpecialMessage(chat.getChatGroupId(),
                                    chat.getLastReadedSessionVersion(), specialMembers);
                            if (message != null) {
                                importantSessionVersion = message.getSessionVersion();
                            }
                        }
                    }
                    // This is a list index, not a session version: first visible position minus
                    // header rows, clamped to 0 when a header is on screen. It indexes
                    // adapter.getChatList().
                    int curVersion = ((ListView) messageListView.getRefreshableView()).getFirstVisiblePosition() - ((ListView) messageListView.getRefreshableView()).getHeaderViewsCount();
                    if (curVersion <= 0) {
                        curVersion = 0;
                    }
                    // Priority order: an unread @ message first, then a special member's message,
                    // then the plain new-message hint. The first two are offered only when the
                    // target lies above the top visible row, mFrom is not 1 and the chat is not a
                    // one-to-one "chat".
                    if (chat.getLastAtSessionVersion() > chat.getLastReadedSessionVersion()) {
                        YYMessage message = YYIMChatManager.getInstance().getFirstUnreadAtMessage(getChatGroupId(), chat.getLastReadedSessionVersion());
                        if (message != null && message.getSessionVersion() < adapter.getChatList().get(curVersion).getSessionVersion() && mFrom != 1 && !TextUtils.equals(getChatType(), "chat")) {
                            tryShowAtMessageNavigate(message);

                        } else if (importantSessionVersion > 0 && importantSessionVersion < adapter.getChatList().get(curVersion).getSessionVersion() && mFrom != 1 && !TextUtils.equals(getChatType(), "chat")) {
                            tryShowSpecialMessageNavigate(chat.getChatGroupId(), importantSessionVersion);

                        } else {
                            tryShowNewMessageNavigate(chat);
                        }
                    } else {
                        if (importantSessionVersion > 0 && importantSessionVersion < adapter.getChatList().get(curVersion).getSessionVersion() && mFrom != 1 && !TextUtils.equals(getChatType(), "chat")) {
                            tryShowSpecialMessageNavigate(chat.getChatGroupId(), importantSessionVersion);

                        } else {
                            tryShowNewMessageNavigate(chat);
                        }
                    }
                } catch (Exception e) {
                    // Failures, such as no recent chat for this id, only log, and no hint is
                    // shown.
                    e.printStackTrace();
                }
            }
        });
    }


    private void tryShowRecentImage() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = null;
                    long timestamp = 0;
                    String filePath = "";
                    try {
                        // Newest image first, so moveToFirst reads the most recently added one.
                        cursor = MediaStore.Images.Media.query(getFragmentActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            timestamp = YMDbUtil.getLong(cursor, MediaStore.Images.Media.DATE_ADDED);
                            // DATE_ADDED is in seconds, so now is divided by 1000 before
                            // comparing. Only an image added within the last 30 seconds is
                            // offered, e.g. now 1000 and added 975 gives 25.
                            if ((System.currentTimeMillis() / 1000) - YMDbUtil.getLong(cursor, MediaStore.Images.Media.DATE_ADDED) <= 30) {
                                filePath = YMDbUtil.getString(cursor, MediaStore.Images.Media.DATA);
                            }
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // recentImageTs holds the newest timestamp already handled, so the same image
                    // is offered at most once. An empty path returns before it is updated.
                    if (recentImageTs >= timestamp || TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    // Updated before the mediaList check, so an image skipped here is not offered
                    // again later.
                    recentImageTs = timestamp;
                    // Images already in mediaList are not offered.
                    if ((mediaList != null && mediaList.contains(filePath)) || getActivity() == null) {
                        return;
                    }
                    final String finalFilePath = filePath;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                quickAction = new RecentImageAction(getActivity());
                                // The item has an empty title; the image is carried by its path.
                                ActionItem item = new ActionItem(1, "", null);
                                item.setPath(finalFilePath);
                                quickAction.addActionItem(item);
                                quickAction.setAlign(1);
                                quickAction.setOffset(-(int) getResources().getDimension(R.dimen.margin_3));
                                quickAction.setAnimStyle(5);
                                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                                        // A tap sends the image to the current chat with its
                                        // current chat type.
                                        YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), new String[]{finalFilePath}, getChatType(), false, null);
                                    }
                                });
                                // The recent-image popup dismisses itself after 10 seconds, and
                                // only while the fragment is still added.
                                messageInputView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (quickAction != null && ChatFragment.this.isAdded()) {
                                            quickAction.dismiss();
                                        }
                                    }
                                }, 1000 * 10);
                                quickAction.show(messageInputView);

                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 隐藏所有内容
     */
    private void hideExtendField() {
        // Hides all three bottom panels and leaves the text field visible.
        hideFace();
        hideAppExtend();
        hideRecored();
    }
}
