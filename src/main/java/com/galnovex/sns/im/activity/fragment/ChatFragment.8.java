package com.galnovex.sns.im.activity.fragment;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.EditTextUtil;
import com.galnovex.chaoke.base.esn.util.InputMethodUtil;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.ImEvent;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYReplyMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener<ListView>, VoiceRecognize.VoiceRecognizeListener,
        ChatAdapterOpertionListener {

    private PullToRefreshListView messageListView;
    /**
     * This is volatile because it is written both on pool threads and on the main thread.
     */
    private volatile boolean isLoadingMessage;
    private ChatAdapter adapter;
    private boolean isFirstShowMessageLoadView = false;
    private EditText mChatEditText;
    private boolean isShowMoreOp = false;
    private TextView combineTxt;
    /**
     * Selected messages are keyed by pid, so selecting the same message twice keeps one entry. The
     * map is cleared on every switch of multi-select mode.
     */
    private Map<String, YYMessage> map = new HashMap<String, YYMessage>();
    private TextView collectTxt;
    private TextView saveText;
    private String appType;
    private String mNavPid;
    private boolean mShowPrompt;
    private ChatContract.IPresenter mChatPresenter;
    private View moreOpPanel;
    private boolean mIsRecordAudioShow = false;
    private boolean mIsSoftInputShow = false;

    public void loadMessageState(List<YYMessage> messages) {
        // Pending-state lookups are only made for the notify_app chat.
        if (getChatGroupId().equals("notify_app")) {// 这里要获取一下通知消息的状态。
            List<Integer> calendarInviteFrom = new ArrayList<Integer>();
            List<String> calendarInviteMessages = new ArrayList<String>();
            List<Integer> scheduleInviteFrom = new ArrayList<Integer>();
            List<String> scheduleInviteMessages = new ArrayList<String>();
            for (YYMessage m : messages) {
                try {
                    ESNSrcData fromData = m.getChatContent().getEsnSrcData();
                    // Only invitations with pending state 0 are collected. Each from-id list is
                    // kept parallel to its pid list, so both share the same index.
                    if (ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(fromData.getType_detail()) && m.getPendingeState() == 0) {
                        calendarInviteFrom.add(Integer.valueOf(fromData.getFrom_id()));
                        calendarInviteMessages.add(m.getPid());
                    } else if (ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(fromData.getType_detail()) && m.getPendingeState() == 0) {
                        scheduleInviteFrom.add(Integer.valueOf(fromData.getFrom_id()));
                        scheduleInviteMessages.add(m.getPid());
                    }

                } catch (Exception e) {
                    // A message with no source data or a non-numeric from_id is skipped without
                    // stopping the loop.
                    continue;
                }
            }
            // No request is sent when nothing is pending.
            if (calendarInviteFrom.size() > 0) {
                ESNApiHandler.getInstacne().getPendingCalendarShareInvite(calendarInviteMessages, UserInfoManager.getInstance().getAccessToken(), calendarInviteFrom, null);
            }
            if (scheduleInviteFrom.size() > 0) {
                ESNApiHandler.getInstacne().getPendingScheduleInvite(scheduleInviteMessages, UserInfoManager.getInstance().getAccessToken(), scheduleInviteFrom, YYIMSessionManager.getInstance().getUserId(), null);
            }
        }
    }

    /**
     * This loads the page at date and replaces the adapter data through code 6, with no check for
     * the target pid.
     */
    private void locationChat(final long date) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<YYMessage> historyMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), date);
                processSpecialFollow(historyMessage);
                processResultOnUiThread(6, tryAddMessageMark(historyMessage));
            }
        });
    }

    /**
     * If pid is already in the adapter, this jumps there directly. Otherwise it loads the page at
     * date on a pool thread and replaces the adapter data with it.
     */
    private void navigateToMessage(final String pid, final long date, boolean show, boolean anim) {
        mNavPid = pid;
        mShowPrompt = show;
        InputMethodUtil.hideInputMethod(getActivity());
        resetReply();
        int index = getIndex(adapter.getChatList(), pid);
        if (index >= 0) {
            // The ListView position is the header count plus the adapter index. For example, 1
            // header and index 4 give position 5.
            int position = messageListView.getRefreshableView().getHeaderViewsCount() + index;
            messageListView.getRefreshableView().setSelection(position);
            if (anim) {
                // The delay lets the list lay out the newly selected row. startMsgAnim then finds
                // that row by the tag of mNavPid.
                startMsgAnimDelay(index, 200L);
            }
        } else {
            // Auto-scroll is switched off so that replacing the adapter data does not jump the
            // list to the bottom. The 500 ms task below, or resetLoadState, turns it back on.
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    isLoadingMessage = true;
                    List<YYMessage> historyMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), date);
                    // If the page is empty or does not contain pid, the current list stays
                    // unchanged and only the loading state is reset.
                    if (historyMessage == null || historyMessage.size() <= 0) {
                        resetLoadState();
                        return;
                    }
                    int index = getIndex(historyMessage, pid);
                    if (index < 0) {
                        resetLoadState();
                        return;
                    }
                    processSpecialFollow(historyMessage);
                    final List<YYMessage> list = tryAddMessageMark(historyMessage);
                    ESNBaseApplication.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.updateData(list);
                            isLoadingMessage = false;
                            // The target was confirmed to be in this page above. The list is shown
                            // from its top.
                            messageListView.getRefreshableView().setSelection(0);
                            // Normal transcript mode is restored only after a delay, so the
                            // setSelection(0) above is laid out first and not overridden by the
                            // automatic scroll to the bottom.
                            ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                                        messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                    }
                                }
                            }, 500);
                            if (anim) {
                                startMsgAnimDelay(0, 300);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the first index whose pid matches. It returns -1 for a null list, an empty pid, or
     * no match. Null entries are skipped.
     */
    private int getIndex(List<YYMessage> list, String pid) {
        if (list == null || TextUtils.isEmpty(pid)) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            YYMessage ym = list.get(i);
            if (ym == null) {
                continue;
            }
            if (TextUtils.equals(pid, ym.getPid())) {
                return i;
            }
        }
        return -1;
    }

    private void resetLoadState() {
        isLoadingMessage = false;
        if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private void processSpecialFollow(List<YYMessage> messages) {
        // Special-follow marks are applied to every chat type except one-to-one "chat".
        if (!TextUtils.equals(getChatType(), "chat")) {
            List<String> specialMembers = IMHelper.getSpecialMembers();
            for (YYMessage message : messages) {
                IMHelper.appendMessageSpecial(message, specialMembers);
            }
        }
    }

    private List<YYMessage> tryAddMessageMark(List<YYMessage> list) {
        // A marker row is inserted before the navigated message only while a prompt is requested
        // and mNavPid is set.
        if (shouldShowPrompt()) {
            for (int i = 0, size = list.size(); i < size; i++) {
                YYMessage message = list.get(i);
                if (message.getPid().equals(mNavPid)) {
                    YYMessage callMessage = new YYMessage();
                    YYMessageContent callContent = new YYMessageContent("", 1001);
                    callContent = YYMessageContent.parseContent(callContent);
                    // The marker is dated one unit earlier than the target message, so date order
                    // agrees with inserting it just before that message.
                    long chatDate = message.getDate() - 1;
                    callMessage.initChatGroupMemberAddedMessage(callContent, getChatGroupId(), "", 1, chatDate);
                    // The passed list is changed in place. Only the first message with mNavPid
                    // gets a marker.
                    list.add(i, callMessage);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void onRecognize(String text) {
        if (checkBanned()) {
            return;
        }
        EditTextUtil.insertExpressionText(getFragmentActivity(), mChatEditText, text);
    }

    @Override
    public void onAtMember(IUser user) {
        // Only "groupchat" inserts an "@" prefix and "chat" inserts the name alone. Other chat
        // types and a null user are ignored.
        if ("groupchat".equals(getChatType())) {
            if (user != null) {
                addAtTextToEdit(user, "@");
            }
        } else if ("chat".equals(getChatType())) {
            if (user != null) {
                addAtTextToEdit(user, "");
            }
        }
    }

    @Override
    public void onReEditRovoke(String history) {
        if (mChatPresenter.isBanned()) {
            return;
        }
        if (!TextUtils.isEmpty(history)) {
            addRevokeTextToEdit(history);
        }
    }

    /**
     * 播放语音
     */
    @Override
    public void onPlayAudio(String pid) {
        AudioPlayerManager.getInstance().play(getFragmentActivity(), adapter.getChatList(), pid, messageListView.getRefreshableView());
    }

    /**
     * 切换语音背景
     */
    @Override
    public void onDrawablePlayChange(ImageView view, int state, boolean playing) {
        AudioPlayerManager.getInstance().onDrawableChanged(view, state, playing);
    }

    /**
     * 播放状态判断
     */
    @Override
    public boolean isPlaying(String pid) {
        // The empty check comes first, so when no audio is current nothing is reported as playing.
        return !TextUtils.isEmpty(AudioPlayerManager.getInstance().getCurPid())
                && AudioPlayerManager.getInstance().getCurPid().equals(pid);
    }

    public void onEventMainThread(ImEvent event) {
        if (event != null) {
            if (event.getAction() == 1) {
                // Action 1 carries a Boolean. A null value would throw when unboxed.
                isShowMoreOp = (Boolean) event.getData();
                if (map != null) {
                    map.clear();
                }
                switchMoreOp();
            }
        }
    }

    public void onEventMainThread(SpecialFollowEvent event) {
        if (event != null) {
            if (event.getType() == 1) {
                int c = getRealMsgCount();
                // This reloads as many real messages as are shown now, and at least 15, which is
                // the initial page size.
                updateChat(c <= 0 ? 15 : c, false);
            }
        }
    }

    private void switchMoreOp() {
        if (isShowMoreOp) {
            moreOpPanel.setVisibility(View.VISIBLE);
        } else {
            moreOpPanel.setVisibility(View.GONE);
        }
        switchMoreBtnState();
        adapter.notifyDataSetChanged();
        ((SimpleTopbarActivity) getActivity()).refreshFuncView();
    }

    public void cancelMoreOp() {
        isShowMoreOp = false;
        if (map != null) {
            map.clear();
        }
        switchMoreOp();
    }

    @Override
    public void startMoreOp() {
        isShowMoreOp = true;
        if (map != null) {
            map.clear();
        }
        switchMoreOp();
    }

    @Override
    public ChatContract.IPresenter getChatPresenter() {
        return mChatPresenter;
    }

    @Override
    public void onReply(final YYMessage message) {
        if (mIsRecordAudioShow) {
            hideRecored();
        }
        StringBuilder sb = new StringBuilder();
        // If the message has no user, the hint ends with a bare "@".
        sb.append(getString(R.string.reply)).append("@").append(message.getUser() != null ? message.getUser().getName() : "");
        // The typed text is cleared. The reply target is kept by the presenter, not in the edit
        // box.
        mChatEditText.setText("");
        mChatEditText.setHint(sb.toString());
        mChatEditText.requestFocus();
        mChatPresenter.setReplyYYMessage(message);
        InputMethodUtil.showInputMethod(getContext());
    }

    @Override
    public void onNavReply(YYReplyMessage replyMessage) {
        // While the soft keyboard is shown, a tap only hides it. Navigating needs a second tap.
        if (mIsSoftInputShow) {
            InputMethodUtil.hideInputMethod(getActivity());
        } else {
            navigateToMessage(replyMessage.getId(), replyMessage.getDate(), false, true);
        }
    }

    private void registerEventBus() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Registration runs on a pool thread, so events posted before it runs may not
                // reach this fragment.
                EventBus.getDefault().register(ChatFragment.this);
            }
        });
    }

    @Override
    public boolean isShowMoreOp() {
        return isShowMoreOp;
    }

    @Override
    public void onMoreSelected(YYMessage message, boolean checked) {
        if (isShowMoreOp()) {
            if (map == null) {
                map = new HashMap<String, YYMessage>();
            }
            if (checked) {
                map.put(message.getPid(), message);
            } else {
                map.remove(message.getPid());
            }
            switchMoreBtnState();
            adapter.notifyDataSetChanged();
        }
    }

    private void switchMoreBtnState() {
        // The combine, collect and save buttons are enabled only while at least one message is
        // selected.
        if (map != null && map.size() > 0) {
            combineTxt.setEnabled(true);
            combineTxt.setTextColor(getResources().getColor(R.color.black_26));
            collectTxt.setEnabled(true);
            collectTxt.setTextColor(getResources().getColor(R.color.black_26));
            saveText.setEnabled(true);
            saveText.setTextColor(getResources().getColor(R.color.black_26));
        } else {
            combineTxt.setEnabled(false);
            combineTxt.setTextColor(getResources().getColor(R.color.color_ccc));
            collectTxt.setEnabled(false);
            collectTxt.setTextColor(getResources().getColor(R.color.color_ccc));
            saveText.setEnabled(false);
            saveText.setTextColor(getResources().getColor(R.color.color_ccc));
        }
        // The extended input field stays hidden during multi-select.
        if (isShowMoreOp()) {
            hideExtendField();
        }
    }

    @Override
    public boolean isMoreSelected(YYMessage message) {
        return map != null && map.get(message.getPid()) != null;
    }

    /**
     * This is a linear scan by pid over the current adapter list.
     */
    private boolean checkDupMessage(YYMessage message) {
        boolean result = false;
        List<YYMessage> messages = adapter.getChatList();
        for (YYMessage dup : messages) {
            if (message.getPid().equals(dup.getPid())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Codes 0 and 5 show a toast, 1 appends one message, 2 replaces the list while keeping the
     * bottom in view, and 6 replaces the list as is. Other codes do nothing.
     */
    private void processResultOnUiThread(final int what, final Object data) {
        this.getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (what) {
                    case 0:
                        ToastUtil.showLong(getFragmentActivity(), data.toString());
                        break;
                    case 1:
                        // An incoming message whose pid is already shown is dropped.
                        if (!checkDupMessage((YYMessage) data)) {
                            YYMessage yyMessage = (YYMessage) data;
                            if (!TextUtils.equals(getChatType(), "chat")) {
                                IMHelper.appendMessageSpecial(yyMessage, IMHelper.getSpecialMembers());
                            }
                            adapter.addToData(yyMessage);
                            if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                                messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                // This compares adapter-relative positions. The last visible list
                                // position minus the header count is checked against the row
                                // count.
                                if (messageListView.getRefreshableView().getLastVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount()) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }
                            } else {
                                // When first and last visible positions are equal, at most one row
                                // is showing. In that case the list is jumped to the new last
                                // message.
                                if (messageListView.getRefreshableView().getFirstVisiblePosition() == messageListView.getRefreshableView().getLastVisiblePosition()) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }
                            }
                        }
                        break;
                    case 2:
                        List<YYMessage> list = (List<YYMessage>) data;
                        if (list != null && list.size() > 0) {
                            // This must be measured before updateData, because the new data
                            // changes getCount(). It is true when the user was at the bottom.
                            // Example: 20 rows, 0 footers, last visible 19 gives 19 + 1 >= 20,
                            // which is true.
                            boolean count = messageListView.getRefreshableView().getLastVisiblePosition() +
                                    1 >= messageListView.getRefreshableView().getCount() - messageListView.getRefreshableView().getFooterViewsCount();
                            adapter.updateData(list);
                            if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                                messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                // This only scrolls to the end when getChatGroupDate() is not
                                // positive, so a chat opened at a date keeps its position.
                                if (messageListView.getRefreshableView().getLastVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount() && getChatGroupDate() <= 0) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }

                            }
                            if (count) {
                                messageListView.getRefreshableView().setSelection(adapter.getCount() - 1);
                            }
                        }
                        break;
                    case 5:
                        ToastUtil.showLong(getFragmentActivity(), data.toString());
                        break;
                    case 6:
                        adapter.updateData((List<YYMessage>) data);
                        break;
                }
            }
        });
    }

    private void startMsgAnimDelay(final int index, long delay) {
        ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMsgAnim(index);
            }
        }, delay);
    }

    private void startMsgAnim(int index) {
        // If the target row is not currently on screen, nothing is animated.
        final View view = messageListView.findViewWithTag(BaseMessageRow.getNavTag(mNavPid));
        if (view != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            // Four repeats give five fades of 1000 ms each, which is about five seconds.
            animation.setRepeatCount(4);
            // On API 21 and later, the row uses a hardware layer while fading and goes back to a
            // software layer when the animation ends.
            if (Build.VERSION.SDK_INT > 20) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            view.setAnimation(animation);
            view.startAnimation(animation);
        }
    }

    private boolean shouldShowPrompt() {
        return mShowPrompt && !TextUtils.isEmpty(mNavPid);
    }

    private int getRealMsgCount() {
        // When the prompt is on, one row is taken to be the marker added by tryAddMessageMark, so
        // it is left out of the count.
        return !shouldShowPrompt() ? adapter.getCount() : adapter.getCount() - 1;
    }

    /**
     * 加载历史消息
     */
    private void loadHistoryMessage() {
        isLoadingMessage = true;
        int historySize = 15;
        // The messages passed to onSuccess are not shown. After the call succeeds, the first 15
        // are read back from the local store.
        YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(), getChatType(), 0L, -1L, 0, historySize, new YYIMCallBack<List<YYMessage>>() {
            @Override
            public void onSuccess(List<YYMessage> messages) {
                final List<YYMessage> localHistoryMessage;
                // When appType is set, the local read is filtered by it.
                if (TextUtils.isEmpty(appType)) {
                    localHistoryMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), 0, 15);
                } else {
                    localHistoryMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), appType, 0, 15);
                }
                processSpecialFollow(localHistoryMessage);
                final List<YYMessage> list = localHistoryMessage;
                getFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.updateData(list);
                        loadMessageState(list);
                        if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        }
                        // The pull-to-refresh indicator is completed only for the first load.
                        if (isFirstShowMessageLoadView) {
                            messageListView.onRefreshComplete();
                            isFirstShowMessageLoadView = false;
                        }

                        // Selecting list.size() scrolls to the end of the freshly loaded page.
                        messageListView.getRefreshableView().setSelection(list.size());
                        isLoadingMessage = false;

                    }
                });

            }

            @Override
            public void onProgress(int progress, String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                getFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isFirstShowMessageLoadView) {
                            messageListView.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }
}
