package com.galnovex.sns.im.activity.fragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.InputMethodUtil;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountMenu;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.presenter.ChatPresenter;
import com.galnovex.sns.im.ui.emoji.view.AppExtendLinearLayout;
import com.galnovex.sns.im.ui.emoji.view.EmojiLinearLayout;
import com.galnovex.sns.im.ui.widget.menu.ActionMenu;
import com.galnovex.sns.im.ui.widget.quickaction.NewMessageNavigateAction;
import com.galnovex.sns.im.ui.widget.quickaction.RecentImageAction;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {

    private static final int MSGWHAT_MESSAGE_ADD = 0x01;
    private static final int MSGWHAT_MESSAGE_UPDATE = 0x02;
    private static final int CREATE_MULTI_CALL_FAILED = 0x5;
    private static final int LOCATION_MESSAGE = 0x6;
    private static final int NAVIGATE_NEW_MESSAGE = 0x7;
    /**
     * 60000 ms, so one minute.
     */
    private static final long DEFAULT_MAX_RECORD_TIME = 60000L;

    public static final int REFRESH_TIMEOUT = 5000;//刷新超时
    public static final int REFRESH_MIN_INTERVAL = 500;//0.5秒内
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
    public static final String EXTRA_INIT_MESSAGE_APPTYPE = "EXTRA_INIT_MESSAGE_APPTYPE";
    public static final String EXTRA_INIT_MESSAGE_DATE = "EXTRA_INIT_MESSAGE_DATE";

    /**
     * Messages per page, used for the first load and when a new intent opens another chat.
     */
    public static final int MAX_PAGE_SIZE = 15;
    public static final int MEMAIL_RECEIVERS_COUNT_LIMIT = 60;
    /**
     * Fragment request codes must fit in the lower 16 bits (0 to 65535), and all request codes
     * here must stay distinct so results can be told apart.
     */
    public static final int OPTION_ADD_LOCATION_REQUEST_CODE = 37124;
    public static final int REQUEST_RED_PACKAGE = 0x91;
    public static final int RECORED_FAILED = 0;
    public static final int REQUEST_IMAGE = 1;
    public static final int REQUEST_DOCUMENT = 2;
    public static final int REQUEST_LOCAL_FILE = 3;
    public static final int REQUEST_FORWORD = 4;
    public static final int REQUEST_CHATGROUP_MEMBER = 5;
    public static final int REQUEST_CODE_SELECT_CONTACTS = 6;
    public static final int REQUEST_CODE_RED_PACKET = 7;
    public static final int REQUEST_RECORD_VIDEO = 8;

    private PullToRefreshListView messageListView;
    private ChatAdapter adapter;
    private EditText mChatEditText;
    private ImageButton mEmojiBtn;
    private EmojiLinearLayout mEmojiView;
    private ImageButton mSendBtn;
    /**
     * Volatile because the loading flag can be set and read on different threads.
     */
    private volatile boolean isLoadingMessage;
    private ImageButton mSwitchBtn;
    private ImageButton mExtendBtn;
    private FrameLayout mRecordView;
    private View root;
    private Button mRecordBtn;
    private RelativeLayout mRecordProcess;
    private ImageView mRecordCancelImg;
    private ImageView mRecordWave;
    private AppExtendLinearLayout mExtendView;
    private RotateTextView watermark;
    private TextView recordText;
    private TextView recordCancelText;
    private Timer timer;
    private VoiceRecognize mVoiceRecognize;
    com.uraroji.garage.android.lame.a_2 thread;

    private ChatReceiver receiver = new ChatReceiver();
    private List<String> mediaList;
    private View chatView;
    private String chatgroupId = "";
    private Dialog imageDialog;
    private boolean isRecordStart;
    private boolean isCancelRecord = false;
    private String audioFilePath;
    private float recordStartY = 0;
    private boolean mIsFaceShow = false;
    private boolean mIsAppShow = false;
    private boolean isUserClcik = false;
    private boolean mIsRecordAudioShow = false;
    private boolean mIsSoftInputShow = false;
    private long mLastRefreshBeginTime;
    private boolean mIsRefreshing;
    /**
     * Root height with no keyboard shown; zero until the first layout pass.
     */
    private int msgGapFromContainer = 0;
    private Map<String, String> atUser = new HashMap<String, String>();
    private boolean isLoadNewMessage = false;
    private boolean isFirstLoadMessage = true;
    private RecentImageAction quickAction = null;
    private long recentImageTs = 0;
    private NewMessageNavigateAction newMessageNavigateAction = null;
    private View moreOpPanel;
    private View combineBtn;
    private TextView combineTxt;
    private View collectBtn;
    private TextView collectTxt;
    private View messageInputView;
    private View menuConatiner;
    private View inputSwitchBtn;
    private View inputSwitchBtn2;
    private long chatDate;
    private String chatType;
    private boolean isShowProgress = true;
    private boolean isFirstShowMessageLoadView = false;
    private boolean isLoadUpToHead = false;
    private boolean isShowMoreOp = false;
    private ActionMenu actionMenu;
    private YYPubAccountMenu pubAccountMenu;
    private String watchId;
    private String appType;
    private AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo;
    private ContactsSelectHelper selectHelper;//选择联系人
    private View newMessageMark;
    private Map<String, YYMessage> map = new HashMap<String, YYMessage>();
    private int mFrom;
    private boolean isHonourRain = false;
    private String processId;
    private String mNavPid;
    private boolean mShowPrompt;
    private View saveBtn;
    private TextView saveText;
    private ChatContract.IPresenter mChatPresenter;
    private AntiFastClickListener listener;
    private WindowManager.LayoutParams windowParams;
    private InputMethodManager inputMethodManager;
    private final DelayRefreshRunnable mDelayRefreshRunnable = new DelayRefreshRunnable();
    protected boolean isAdmin = false;
    protected boolean isOwner = false;

    private ViewTreeObserver.OnGlobalLayoutListener rootViewGlobleListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Zero means the root has not been measured yet; the first measured height becomes the
            // baseline, and any later height below it is read as the soft keyboard being up.
            if (msgGapFromContainer == 0) {
                msgGapFromContainer = root.getHeight();
            }
            // A layout pass caused by a user click is skipped once and the flag is cleared, so
            // that pass cannot flip the keyboard or panel state.
            if (isUserClcik) {
                isUserClcik = false;
            } else if (root.getHeight() < msgGapFromContainer) {
                // 软键盘弹出，暂时收起表情或扩展面板
                if (!mIsSoftInputShow) {
                    // The flag makes the panel hiding run once on the change to keyboard shown,
                    // not on every later layout pass while the keyboard stays up.
                    mIsSoftInputShow = true;
                    // Only one panel is acted on, and the emoji panel is checked before the extend
                    // panel.
                    if (mIsFaceShow) {
                        hideFace();
                    } else if (mIsAppShow) {
                        hideAppExtend();
                    }
                }
            } else if (mIsSoftInputShow) {
                // 软键盘收起，恢复之前的表情或扩展面板
                mIsSoftInputShow = false;
                // The same panel flags read on keyboard show decide which panel comes back here.
                if (mIsFaceShow) {
                    showFace();
                } else if (mIsAppShow) {
                    showAppExtend();
                }
            }
            // 面板或软键盘显示时滚动到最后一条消息
            if ((mIsFaceShow || mIsAppShow || mIsSoftInputShow)
                    && messageListView.getRefreshableView().getLastVisiblePosition()
                    - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount()) {
                // List positions count header rows, so with the single pull-to-refresh header
                // getCount() addresses the last message. The -500 offset puts that row's top 500
                // px above the list top, which brings the bottom of a tall last row into view.
                messageListView.getRefreshableView().setSelectionFromTop(adapter.getCount(), -500);
            }
        }
    };

    /**
     * Only the id and type are set. Bundle.getLong and getInt return 0 for absent keys, so the
     * date is 0 and initView loads the latest page.
     */
    public static ChatFragment newInstance(String chatGroupId, String chatGroupType) {
        Bundle args = new Bundle();
        args.putString(ChatFragment.EXTRA_CHAT_GROUP_ID, chatGroupId);
        args.putString(ChatFragment.EXTRA_CHAT_GROUP_TYPE, chatGroupType);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat1;
    }

    /**
     * Reuses this fragment for another chat. The adapter is emptied first so the previous chat's
     * rows are not shown while the new one loads.
     */
    public void setOnNewIntent(Bundle data) {
        isShowMoreOp = false;
        isFirstLoadMessage = true;
        this.chatgroupId = data.getString(EXTRA_CHAT_GROUP_ID);
        this.chatType = data.getString(EXTRA_CHAT_GROUP_TYPE);
        this.chatDate = data.getLong(EXTRA_INIT_MESSAGE_DATE);
        this.appType = data.getString(EXTRA_INIT_MESSAGE_APPTYPE);
        this.mFrom = data.getInt("EXTRA_FROM");
        adapter.updateData(new ArrayList<YYMessage>());
        // Service accounts and system chats get no input view and no touch listener on the list.
        if (!isSystemChat() && !getChatType().equals("pubaccountchat")) {
            messageInputView.setVisibility(View.VISIBLE);
            messageListView.getRefreshableView().setOnTouchListener(this);
        } else { // 服务号和系统消息没有输入框
            messageInputView.setVisibility(View.GONE);
        }
        // A date of 0 or less means no jump target, so the latest page loads; otherwise the list
        // jumps to the message at that date.
        if (getChatGroupDate() <= 0) {
            updateChat(ChatFragment.MAX_PAGE_SIZE, true);
        } else {
            // Transcript mode is off so arriving data does not pull the list away from the located
            // message.
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageListView.getRefreshableView().setSelection(0);
            locationChat(getChatGroupDate());
        }
        // With this false, the next onResume does not relocate the list a second time right after
        // loading.
        isLoadNewMessage = false;
        if (getActivity() instanceof SimpleTopbarActivity) {
            ((SimpleTopbarActivity) getActivity()).refreshFuncView();
        }
        tryRefreshMucReadState(false);
        getAppAuthorizeInfo();
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        this.chatView = view;
        isLoadNewMessage = false;

        this.chatgroupId = getArguments().getString(EXTRA_CHAT_GROUP_ID);
        this.chatType = getArguments().getString(EXTRA_CHAT_GROUP_TYPE);
        this.chatDate = getArguments().getLong(EXTRA_INIT_MESSAGE_DATE);
        this.appType = getArguments().getString(EXTRA_INIT_MESSAGE_APPTYPE);
        this.mFrom = getArguments().getInt("EXTRA_FROM");
        init();
        if (getChatGroupDate() <= 0) {
            // ALWAYS_SCROLL keeps the list at the bottom as messages arrive.
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            updateChat(ChatFragment.MAX_PAGE_SIZE, true, true);
        } else {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageListView.getRefreshableView().setSelection(0);
            locationChat(getChatGroupDate());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MFragmentActivity) {
            ((MFragmentActivity) getActivity()).dismissProgressDialog();
        }
        initWaterMark();
        // Later resumes reload from the first message held by the adapter, so the loaded range is
        // refreshed. An empty or null list is skipped.
        if (isLoadNewMessage && adapter != null && adapter.getChatList() != null && adapter.getChatList().size() > 0) {
            YYMessage message = (YYMessage) adapter.getChatList().get(0);
            locationChat(message.getDate());
        }
        isLoadNewMessage = true;
        // Checked on every resume; the answer comes back through onGetBannedState.
        mChatPresenter.checkBannedState();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        windowParams = getFragmentActivity().getWindow().getAttributes();
        newMessageMark = chatView.findViewById(R.id.new_message_mark);
        root = chatView.findViewById(R.id.root);
        // The listener reads messageListView and adapter, which are assigned below, before any
        // layout pass can call it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(rootViewGlobleListener);
        messageListView = (PullToRefreshListView) chatView.findViewById(R.id.chat_message_list);
        messageListView.setOnRefreshListener(this);
        messageListView.getRefreshableView().setId(R.id.chat_list);
        adapter = new ChatAdapter(getFragmentActivity());
        messageListView.setAdapter(adapter);
        adapter.setChatAdapterOpertionListener(this);
        messageInputView = chatView.findViewById(R.id.chat_option_view);

        mSwitchBtn = (ImageButton) chatView.findViewById(R.id.chat_switch_btn);
        mSwitchBtn.setOnClickListener(this);
        mSendBtn = (ImageButton) chatView.findViewById(R.id.chat_send_btn);
        mSendBtn.setOnClickListener(this);
        mExtendBtn = (ImageButton) chatView.findViewById(R.id.chat_extend_btn);
        mExtendBtn.setOnClickListener(this);
        mExtendView = (AppExtendLinearLayout) chatView.findViewById(R.id.chat_extend_view);
        mExtendView.setVisibility(View.GONE);
        watermark = (RotateTextView) chatView.findViewById(R.id.chat_watermark);
        inputSwitchBtn = chatView.findViewById(R.id.switch_keyboard);
        inputSwitchBtn.setOnClickListener(this);
        inputSwitchBtn2 = chatView.findViewById(R.id.switch_keyboard2);
        inputSwitchBtn2.setOnClickListener(this);

        menuConatiner = chatView.findViewById(R.id.pubaccount_menu_view);
        combineBtn = chatView.findViewById(R.id.combine_btn);
        combineTxt = (TextView) chatView.findViewById(R.id.combine_btn_text);
        combineBtn.setOnClickListener(this);
        collectBtn = chatView.findViewById(R.id.collect_btn);
        collectTxt = (TextView) chatView.findViewById(R.id.collect_btn_text);
        collectBtn.setOnClickListener(this);
        moreOpPanel = chatView.findViewById(R.id.more_op_panel);

        saveBtn = chatView.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        saveText = (TextView) chatView.findViewById(R.id.save_btn_text);
        // The presenter must exist before onResume calls checkBannedState.
        initPresenter();
        initEmojiView();
        initRecordView();
        initExtendView();
        initPubaccountMenu();
        initInputView();
        // Deferred 500 ms, so it runs after init has returned rather than during it.
        newMessageMark.postDelayed(new Runnable() {
            @Override
            public void run() {
                strategyShowMessageNavigate();
            }
        }, 500);
        getAppAuthorizeInfo();
        tryRefreshMucReadState(false);
        if (!isSystemChat() && !getChatType().equals("pubaccountchat")) {
            messageInputView.setVisibility(View.VISIBLE);
            messageListView.getRefreshableView().setOnTouchListener(this);
        } else { // 服务号和系统消息没有输入框
            messageInputView.setVisibility(View.GONE);
        }
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                // The tag is cast to BaseRowViewHolder. Only shareable rows toggle their
                // selection, and only while multi-select is shown.
                if (null != tag && ((BaseRowViewHolder) tag).canShare && isShowMoreOp()) {
                    // The click position counts the list's header row, hence the -1.
                    YYMessage message = (YYMessage) adapter.getChatList().get(position - 1);
                    onMoreSelected(message, !isMoreSelected(message));
                }
            }
        });
        // Registered last, so that events arriving later find every view already set up.
        registerEventBus();
        registerChatReceiver();
    }

    private void initPresenter() {
        this.mChatPresenter = new ChatPresenter(new ChatContract.IView() {
            @Override
            public void onGetImAppList() {
                // The extend view is rebuilt once the app list arrives, replacing what init
                // created.
                initExtendView();
                mExtendView.initAppExtend();
            }

            @Override
            public String getCurrentChatId() {
                return chatgroupId;
            }

            @Override
            public void onGetBannedState(final boolean isBanned) {
                // The result may arrive off the UI thread, so it is posted there. It is dropped
                // once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 禁言时停止语音并禁用输入
                            if (isBanned) {
                                // While banned, voice playback and recognition stop, typed text is
                                // cleared, and every input path is disabled, including voice
                                // recording.
                                stopVoice();
                                stopVoiceRecognize();
                                InputMethodUtil.hideInputMethod(getActivity());
                                hideExtendField();
                                mChatEditText.setHint(R.string.im_muting);
                                mChatEditText.setEnabled(false);
                                mChatEditText.setText("");
                                mSendBtn.setEnabled(false);
                                mEmojiBtn.setImageResource(R.drawable.selector_icon_emoji);
                                mEmojiBtn.setEnabled(false);
                                mSwitchBtn.setEnabled(false);
                                mExtendBtn.setBackgroundResource(R.drawable.im_plus_function_drawable);
                                mExtendBtn.setEnabled(false);
                                mEmojiView.setEnabled(false);
                                mExtendView.setEnabled(false);
                                mRecordBtn.setEnabled(false);
                            } else {
                                // Lifting the ban clears the hint and re-enables the controls.
                                // Panels closed during the ban stay closed.
                                mChatEditText.setHint("");
                                mChatEditText.setEnabled(true);
                                mSendBtn.setEnabled(true);
                                mEmojiBtn.setEnabled(true);
                                mSwitchBtn.setEnabled(true);
                                mExtendBtn.setEnabled(true);
                                mEmojiView.setEnabled(true);
                                mExtendView.setEnabled(true);
                                mRecordBtn.setEnabled(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void openHonourUrl(final String url) {
                // Posted to the main handler. A null or empty url shows a no-data toast instead of
                // opening the browser.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (TextUtils.isEmpty(url)) {
                                ToastUtil.showShort(activity, R.string.no_data);
                            } else {
                                RedirectHelper.startWebBrowser(activity, url, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void bannedWhenSend() {
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(getContext(), R.string.im_muting_not_send);
                    }
                });
            }
        });
    }

    /**
     * Only group chats track read state; isFresh is passed through unchanged.
     */
    private void tryRefreshMucReadState(boolean isFresh) {
        if (getChatType().equals("groupchat")) {
            MessageHandler.getInstance().loadMucMsgReadState(getChatGroupId(), isFresh);
        }
    }

    /**
     * Runs on every resume. The group and user lookups happen on the pool thread and the view is
     * changed on the UI thread. The watermark shows only in a group chat that is in safe mode with
     * a known user.
     */
    private void initWaterMark() {
        if (getChatType().equals("groupchat")) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
                    final UserData user = UserInfoManager.getInstance().getUserInfo();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (user != null && chatGroup != null && chatGroup.isSafeMode() && watermark != null) {
                                    // Text is the user's name followed by a prefix built from
                                    // mobile and email.
                                    watermark.setText(user.getName() + IMHelper.getPreText(user.getMobile(), user.getEmail()));
                                    watermark.setVisibility(View.VISIBLE);
                                } else {
                                    if (watermark != null) {
                                        watermark.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            if (watermark != null) {
                watermark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the arguments for a deferred updateChat call. There is one final instance, so whatever
     * fields were set last before it runs are what updateChat receives.
     */
    private class DelayRefreshRunnable implements Runnable {
        private int count;

        private boolean isLoadState;
        private boolean isInit;

        @Override
        public void run() {
            updateChat(count, isLoadState, isInit);
        }

    }

}
