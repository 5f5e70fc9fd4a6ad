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
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.emoji.view.EmojiKeyboard;
import com.galnovex.sns.im.ui.emoji.view.EventListener;
import com.galnovex.sns.im.util.common.YMStringUtils;
import com.galnovex.sns.im.util.message.UrlUtils;
import java.io.Serializable;
import android.Manifest;
import com.galnovex.chaoke.base.esn.ChooseFileActivity;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.activity.CameraRecordActivity;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.JUMPHelper;
import android.app.Activity;
import android.content.DialogInterface;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.events.CloseContactsSelectEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.avatar.SimpleUser;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYChatGroupMemberList;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.esn.ImAppRespBean;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.provider.IEsnApiProvider;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.RedPackageManager;
import de.greenrobot.event.EventBus;
import java.net.URLEncoder;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AbsListView;
import com.galnovex.sns.im.core.YYChatHasReadVersionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;
import android.view.Gravity;
import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.ImEvent;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;
import com.galnovex.uap.sns.protocol.util.IDMaker;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.AnimationDrawable;
import com.galderel.http.download.DownloadItem;
import com.uraroji.garage.android.lame.LameEncoder;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.http.LibraryCallBack;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.message.YYMessageHistroy;
import java.util.TimerTask;
import java.util.UUID;
import android.os.Build;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.util.EditTextUtil;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYReplyMessage;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import android.content.BroadcastReceiver;

/**
 * Besides the fragment lifecycle, the class is its own click and touch listener for the input bar
 * and list, and the refresh listener for pulling older messages. It is also the voice recognition
 * callback that types recognized text, and the adapter's operation listener for replies, mentions,
 * audio playback and multi-select.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {

    /**
     * These codes share one switch in processResultOnUiThread with the public RECORED_FAILED (0).
     * Each needs a value distinct from it and from the others, and a new code has no effect until
     * it gets its own case there.
     */
    private static final int MSGWHAT_MESSAGE_ADD = 0x01;
    private static final int MSGWHAT_MESSAGE_UPDATE = 0x02;
    private static final int CREATE_MULTI_CALL_FAILED = 0x5;
    private static final int LOCATION_MESSAGE = 0x6;
    private static final int NAVIGATE_NEW_MESSAGE = 0x7;
    /**
     * One minute in milliseconds, the same span as the timer onTouch starts to stop a held
     * recording.
     */
    private static final long DEFAULT_MAX_RECORD_TIME = 60000L;

    /**
     * updateChat uses these spans as literals. A new refresh starts no sooner than 500 ms after
     * the last one began. One still marked running is waited on until 5000 ms after its start, and
     * after that a new one starts anyway.
     */
    public static final int REFRESH_TIMEOUT = 5000;//刷新超时
    public static final int REFRESH_MIN_INTERVAL = 500;//0.5秒内
    /**
     * Argument keys read by initView and setOnNewIntent. A positive EXTRA_INIT_MESSAGE_DATE opens
     * the chat around that date through locationChat instead of at the newest page. A non-empty
     * EXTRA_INIT_MESSAGE_APPTYPE makes the paged queries in RefreshRunnable, onRefresh and
     * loadHistoryMessage filter by that app type.
     */
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
    public static final String EXTRA_INIT_MESSAGE_APPTYPE = "EXTRA_INIT_MESSAGE_APPTYPE";
    public static final String EXTRA_INIT_MESSAGE_DATE = "EXTRA_INIT_MESSAGE_DATE";

    /**
     * Size of the first page. The same 15 appears as a literal for each pull-to-refresh page and
     * as the fallback count when no row is shown yet.
     */
    public static final int MAX_PAGE_SIZE = 15;
    /**
     * Matches the literal 60 in sendMemail, which loads at most that many members and asks for
     * confirmation when the group has more.
     */
    public static final int MEMAIL_RECEIVERS_COUNT_LIMIT = 60;
    /**
     * Request code for the map picker started from the location item; its result carries the
     * address, coordinates and zoom passed to sendLocationMessage.
     */
    public static final int OPTION_ADD_LOCATION_REQUEST_CODE = 37124;
    /**
     * The codes 1 to 8 below hold the same values as the private REQUEST_CODE_FOR_* constants that
     * onActivityResult switches on, so a result is routed by its number whichever name started it.
     */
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
     * Set while a page load or history fetch is in flight, and written from worker and UI threads
     * alike, hence volatile. onRefresh returns early while it is set, and ChatReceiver skips
     * MESSAGE_UPDATE reloads.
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
    /**
     * Recorder for the current voice clip. It is non-null only between startVoice and stopVoice,
     * and the null check in startVoice keeps a second press from opening a second recorder.
     */
    LameEncoder thread;

    /**
     * One receiver instance is registered for every filter in registerChatReceiver and
     * unregistered once in onDestroy.
     */
    private ChatReceiver receiver = new ChatReceiver();
    /**
     * Paths of photos taken with the camera from this screen and sent, so tryShowRecentImage does
     * not offer the same picture again as a recent image.
     */
    private List<String> mediaList;
    private View chatView;
    private String chatgroupId = "";
    private Dialog imageDialog;
    /**
     * True from the press on the record button until release, cancel or the one-minute timer.
     * onTouch starts a recording only while it is false and stops one only while it is true.
     */
    private boolean isRecordStart;
    /**
     * When true at the moment stopVoice runs, the clip is discarded instead of sent. Dragging up
     * past the button sets it, and so does a hover exit.
     */
    private boolean isCancelRecord = false;
    private String audioFilePath;
    /**
     * Y of the press on the record button; ACTION_MOVE measures how far the finger has moved up
     * from it.
     */
    private float recordStartY = 0;
    /**
     * The face and app flags also act as requests. A click sets one before hiding the keyboard,
     * and the layout listener opens that panel once the keyboard is gone.
     */
    private boolean mIsFaceShow = false;
    private boolean mIsAppShow = false;
    /**
     * Set just before a click shows or hides a panel or the keyboard. The next onGlobalLayout pass
     * then only clears it and does not read that height change as the keyboard opening or closing.
     */
    private boolean isUserClcik = false;
    private boolean mIsRecordAudioShow = false;
    private boolean mIsSoftInputShow = false;
    /**
     * These three refresh fields are written only under the lock on mDelayRefreshRunnable, by
     * updateChat and endRefresh.
     */
    private long mLastRefreshBeginTime;
    private boolean mIsRefreshing;
    private int mAskedCount;//刷新中或延后的刷新要显示的最多条数
    /**
     * Root height at the first layout pass, taken as the height with no keyboard; a later pass
     * with a smaller height is read as the keyboard being open.
     */
    private int msgGapFromContainer = 0;
    private Map<String, String> atUser = new HashMap<String, String>();
    /**
     * False until the first onResume has passed; later resumes reload the page starting at the
     * date of the first shown row.
     */
    private boolean isLoadNewMessage = false;
    /**
     * True until RefreshRunnable handles the first load of a chat. That run either fetches server
     * history when nothing is stored, or checks the chat version against the newest stored
     * message. setOnNewIntent sets it again for the new chat.
     */
    private boolean isFirstLoadMessage = true;
    private RecentImageAction quickAction = null;
    /**
     * DATE_ADDED, in seconds, of the last image considered by tryShowRecentImage; an image no
     * newer than this is not offered again.
     */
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
    /**
     * Set when the first load found nothing stored and the list's refreshing header was shown.
     * loadHistoryMessage ends that header and clears the flag on success.
     */
    private boolean isFirstShowMessageLoadView = false;
    /**
     * Set once a server history fetch leaves no older message in the local store; after that,
     * onRefresh stops asking the server.
     */
    private boolean isLoadUpToHead = false;
    /**
     * Multi-select mode. While it is on, tapping a shareable row toggles it in map, and the panel
     * with combine, collect and save is visible.
     */
    private boolean isShowMoreOp = false;
    private ActionMenu actionMenu;
    private YYPubAccountMenu pubAccountMenu;
    private String watchId;
    private String appType;
    private AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo;
    private ContactsSelectHelper selectHelper;//选择联系人
    private View newMessageMark;
    /**
     * Selected messages in multi-select, keyed by pid so each is held at most once. startMoreOp,
     * cancelMoreOp and an ImEvent with action 1 clear it.
     */
    private Map<String, YYMessage> map = new HashMap<String, YYMessage>();
    /**
     * Read from EXTRA_FROM. With 1, the at-me and special-message prompts are not shown, and in
     * group chats the new-message prompt is not shown either.
     */
    private int mFrom;
    /**
     * Read by openHonourPage: true picks the rain URL, false the send URL for the chat type. The
     * app panel item sets it just before opening.
     */
    private boolean isHonourRain = false;
    /**
     * Timestamp id handed to the contact selector in selectUserAndSendCard, which ties its result
     * to this request.
     */
    private String processId;
    /**
     * Pid of the message being navigated to. With mShowPrompt set, it makes tryAddMessageMark
     * insert a prompt row before that message, and it lets startMsgAnim find that message's row.
     */
    private String mNavPid;
    private boolean mShowPrompt;
    private View saveBtn;
    private TextView saveText;
    /**
     * Created in initPresenter. init calls that before initExtendView, because initExtendView asks
     * the presenter whether meeting and task apps exist.
     */
    private ChatContract.IPresenter mChatPresenter;
    private AntiFastClickListener listener;
    private WindowManager.LayoutParams windowParams;
    private InputMethodManager inputMethodManager;
    /**
     * Besides being the one deferred refresh, this object is the lock taken by updateChat and
     * endRefresh.
     */
    private final DelayRefreshRunnable mDelayRefreshRunnable = new DelayRefreshRunnable();
    protected boolean isAdmin = false;
    protected boolean isOwner = false;

    /**
     * Runs after every layout of the root and infers the keyboard from the root height. Example: a
     * first pass at 1800 px sets the baseline. A pass at 1100 px marks the keyboard shown and
     * closes an open emoji or app panel. When a pass is back at 1800 px, the keyboard flag clears
     * and any panel whose flag a click set meanwhile is opened.
     */
    private ViewTreeObserver.OnGlobalLayoutListener rootViewGlobleListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The baseline is taken only while it is still 0, so it assumes the keyboard is closed
            // at the first layout.
            if (msgGapFromContainer == 0) {
                msgGapFromContainer = root.getHeight();
            }
            // A pass caused by a click only consumes the flag and leaves the keyboard flag as the
            // click set it.
            if (isUserClcik) {
                isUserClcik = false;
            } else if (root.getHeight() < msgGapFromContainer) {
                // 软键盘弹出，暂时收起表情或扩展面板
                if (!mIsSoftInputShow) {
                    mIsSoftInputShow = true;
                    if (mIsFaceShow) {
                        hideFace();
                    } else if (mIsAppShow) {
                        hideAppExtend();
                    }
                }
            } else if (mIsSoftInputShow) {
                // 软键盘收起，恢复之前的表情或扩展面板
                mIsSoftInputShow = false;
                if (mIsFaceShow) {
                    showFace();
                } else if (mIsAppShow) {
                    showAppExtend();
                }
            }
            // 面板或软键盘显示时滚动到最后一条消息
            if ((mIsFaceShow || mIsAppShow || mIsSoftInputShow)
                    && messageListView.getRefreshableView().getLastVisiblePosition()
                    - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount() - 1) {
                // Runs only while the last message is out of view. Example: 20 messages, one
                // header row and last visible position 15 give 14 < 19, so the list jumps to
                // position 20, the last row, with a negative offset that pushes it to the end.
                messageListView.getRefreshableView().setSelectionFromTop(adapter.getCount(), -500);
            }
        }
    };

    /**
     * Only the chat id and type go into the arguments. The date, app type and EXTRA_FROM that
     * initView also reads are absent and come back as 0, null and 0, so the chat opens at its
     * newest page.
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
     * Switches this fragment to another chat without recreating it. It reads the new arguments,
     * restores that chat's draft and mentions, and empties the list so the previous chat's rows
     * vanish. It then loads the new chat at its newest page or around the given date, and
     * refreshes the top bar, read state and honour info.
     */
    public void setOnNewIntent(Bundle data) {
        isShowMoreOp = false;
        isFirstLoadMessage = true;
        this.chatgroupId = data.getString(EXTRA_CHAT_GROUP_ID);
        this.chatType = data.getString(EXTRA_CHAT_GROUP_TYPE);
        this.chatDate = data.getLong(EXTRA_INIT_MESSAGE_DATE);
        this.appType = data.getString(EXTRA_INIT_MESSAGE_APPTYPE);
        this.mFrom = data.getInt("EXTRA_FROM");
        // The draft is looked up under the new id, so each chat keeps its own text and mention
        // map.
        String draft = IMHelper.getDraft(getChatGroupId());
        atUser = IMHelper.getDraftAtuser(draft);
        mChatEditText.setText(IMHelper.safeGetDraftContent(draft));
        adapter.updateData(new ArrayList<YYMessage>());
        // Pub-account and system chats get no input bar. The others also get the list touch
        // listener, whose onTouch closes panels and keyboard when the list is touched.
        if (!isSystemChat() && !getChatType().equals("pubaccountchat")) {
            messageInputView.setVisibility(View.VISIBLE);
            messageListView.getRefreshableView().setOnTouchListener(this);
        } else { // 服务号和系统消息没有输入框
            messageInputView.setVisibility(View.GONE);
        }
        // A date of 0 or less means no target. Otherwise transcript mode is turned off first, so
        // arriving rows do not pull the list to the bottom while locationChat loads the page
        // around that date.
        if (getChatGroupDate() <= 0) {
            updateChat(ChatFragment.MAX_PAGE_SIZE, true);
        } else {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageListView.getRefreshableView().setSelection(0);
            locationChat(getChatGroupDate());
        }
        isLoadNewMessage = false;
        if (getActivity() instanceof SimpleTopbarActivity) {
            ((SimpleTopbarActivity) getActivity()).refreshFuncView();
        }
        tryRefreshMucReadState(false);
        getAppAuthorizeInfo();
    }

    /**
     * Reads the arguments and builds the views through init, then loads. With no date it loads the
     * newest page in transcript mode ALWAYS_SCROLL, so added rows keep the list at the bottom;
     * with a date it loads the page around it. processResultOnUiThread later sets transcript mode
     * back to NORMAL.
     */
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
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            updateChat(ChatFragment.MAX_PAGE_SIZE, true, true);
        } else {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            messageListView.getRefreshableView().setSelection(0);
            locationChat(getChatGroupDate());
        }
    }

    /**
     * Each resume dismisses a progress dialog the activity may still show, such as the one
     * checkAndOpenHonourPage starts before a web page opens. It also re-evaluates the watermark
     * and asks the presenter for the banned state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MFragmentActivity) {
            ((MFragmentActivity) getActivity()).dismissProgressDialog();
        }
        initWaterMark();
        // Skipped on the first resume because initView has just loaded; later resumes reload the
        // page starting at the date of the first shown row.
        if (isLoadNewMessage && adapter != null && adapter.getChatList() != null && adapter.getChatList().size() > 0) {
            YYMessage message = adapter.getChatList().get(0);
            locationChat(message.getDate());
        }
        isLoadNewMessage = true;
        mChatPresenter.checkBannedState();
    }

    /**
     * Order matters here. The list and adapter exist before the presenter, and the presenter
     * exists before initExtendView asks it about meeting and task apps. The send and extend
     * buttons exist before initInputView toggles them for a restored draft. Receiver and EventBus
     * registration come last, and onDestroy undoes them.
     */
    private void init() {
        inputMethodManager = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        windowParams = getFragmentActivity().getWindow().getAttributes();
        newMessageMark = chatView.findViewById(R.id.new_message_mark);
        root = chatView.findViewById(R.id.root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(rootViewGlobleListener);
        messageListView = (PullToRefreshListView) chatView.findViewById(R.id.chat_message_list);
        messageListView.setOnRefreshListener(this);
        // The inner ListView gets the id chat_list, which onTouch compares to tell a touch on the
        // list from one on the edit box or the record button.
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
        initPresenter();
        initEmojiView();
        initRecordView();
        initExtendView();
        initPubaccountMenu();
        initInputView();
        // Waits 500 ms to give the first page time to reach the adapter, because
        // strategyShowMessageNavigate compares against the session version of the first visible
        // row.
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
        // Has an effect only in multi-select. The position counts the list's header, hence
        // position - 1, and only rows whose holder marks them shareable toggle their selection.
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (null != tag && ((BaseRowViewHolder) tag).canShare && isShowMoreOp()) {
                    YYMessage message = adapter.getChatList().get(position - 1);
                    onMoreSelected(message, !isMoreSelected(message));
                }
            }
        });
        registerEventBus();
        registerChatReceiver();
    }

    /**
     * The presenter talks back through this view. Callbacks that touch views, except
     * onGetImAppList, post to the activity or the main handler first, so they run on the UI
     * thread.
     */
    private void initPresenter() {
        this.mChatPresenter = new ChatPresenter(new ChatContract.IView() {
            @Override
            public void onGetImAppList() {
                // Rebuilds the app panel items so the meeting and task entries reflect the fetched
                // app list, then lays them out again.
                initExtendView();
                mExtendView.initAppExtend();
            }

            @Override
            public String getCurrentChatId() {
                return chatgroupId;
            }

            // Banned: voice recording and recognition stop, the keyboard and panels close, the box
            // is emptied and shows the muting hint, and every input control is disabled. Unbanned:
            // the controls are enabled again and the hint is cleared. resetReply leaves the muting
            // hint alone, because it only clears hints that start with the reply text.
            @Override
            public void onGetBannedState(final boolean isBanned) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 禁言时停止语音并禁用输入
                            if (isBanned) {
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
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // An empty URL shows a no-data toast instead of opening the browser;
                            // nothing happens once the activity is gone.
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
     * Only group chats load per-member read state; isFresh is passed through to MessageHandler,
     * and it is true after a member is removed.
     */
    private void tryRefreshMucReadState(boolean isFresh) {
        if (getChatType().equals("groupchat")) {
            MessageHandler.getInstance().loadMucMsgReadState(getChatGroupId(), isFresh);
        }
    }

    /**
     * For group chats, the group and user are looked up off the UI thread. The watermark then
     * shows the user's name followed by IMHelper.getPreText of mobile and email, but only when
     * chatGroup.isSafeMode() holds. Every other case hides it.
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
     * Holds the arguments for a deferred updateChat call. There is one final instance: the flags
     * set last and the largest count asked for before it runs are what updateChat receives.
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

	/**
	 * 初始化公共账号菜单
	 */
	private void initPubaccountMenu() {
		// Runs two independent steps. A worker reads the stored menu and then, on the UI thread,
		// chooses between menu and input bar. Meanwhile a network request for a newer menu is
		// sent, with the timestamp of whatever pubAccountMenu holds at call time, or -1 when
		// nothing has been loaded.
		if (getChatType().equals("pubaccountchat")) {
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					try {
						// 从DB中查询公共账号菜单
						pubAccountMenu = YYIMChatManager.getInstance()
								.queryPubAccountMenu(getChatGroupId());
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (null != pubAccountMenu
											&& null != pubAccountMenu.getMenu()
											&& pubAccountMenu.getMenu().size() > 0) {
										actionMenu = (ActionMenu) chatView
												.findViewById(R.id.pubaccount_menu);
										// A saved draft wins over the menu. With no draft, the
										// menu shows and the input bar hides; with a draft, the
										// input bar shows so its text stays visible.
										if (TextUtils
												.isEmpty(IMHelper
														.getDraft(getChatGroupId()))) {
											messageInputView
													.setVisibility(View.GONE);
											menuConatiner
													.setVisibility(View.VISIBLE);
										} else {
											messageInputView
													.setVisibility(View.VISIBLE);
											menuConatiner
													.setVisibility(View.GONE);
										}
										// Message model 0 hides both switch buttons and leaves the
										// menu as the only input. Any other value lets the user
										// flip between menu and keyboard through switchInput.
										if (pubAccountMenu.getMessageModel() != 0) {
											inputSwitchBtn2
													.setVisibility(View.VISIBLE);
											inputSwitchBtn
													.setVisibility(View.VISIBLE);
										} else {
											inputSwitchBtn
													.setVisibility(View.GONE);
											inputSwitchBtn2
													.setVisibility(View.GONE);
										}
										actionMenu
												.setYyPubAccountMenu(pubAccountMenu);
										// Indices are resolved against pubAccountMenu at click
										// time: the first index picks a top-level menu, and the
										// second picks an item in its sub-list.
										actionMenu
												.addMenuClickListener(new ActionMenu.MenuClick() {

													@Override
													public void onSecondLevelItemClick(
															int index1,
															int index2) {
														YYPubAccountMenu.MenuBean menuBean = pubAccountMenu
																.getMenu()
																.get(index1)
																.getMenuItem()
																.get(index2);
														processMenuClick(menuBean);
													}

													@Override
													public void onFirstLevelItemClick(
															int index) {
														YYPubAccountMenu.MenuBean menuBean = pubAccountMenu
																.getMenu()
																.get(index);
														processMenuClick(menuBean);
													}
												});
										// The list touch listener is attached here too, so
										// touching the list closes the keyboard in pub-account
										// chats that show a menu.
										messageListView
												.getRefreshableView()
												.setOnTouchListener(
														ChatFragment.this);
									} else if (null != pubAccountMenu
											&& pubAccountMenu.getMessageModel() != 0) {
										// No menu items but input allowed: only the input bar
										// shows, and the main switch button is hidden since there
										// is no menu to switch to.
										messageInputView
												.setVisibility(View.VISIBLE);
										menuConatiner.setVisibility(View.GONE);
										inputSwitchBtn
												.setVisibility(View.GONE);
										messageListView
												.getRefreshableView()
												.setOnTouchListener(
														ChatFragment.this);
									}
								}
							});
						}
					} catch (Exception e) {
					}
				}
			});

			long ts = pubAccountMenu == null ? -1 : pubAccountMenu.getTs();
			// 获取最新的公共账号菜单数据
			YYIMChatManager.getInstance().getPubAccountMenu(getChatGroupId(),
					ts, new YYIMCallBack<YYPubAccountMenu>() {

						@Override
						public void onProgress(int pos, String responseString) {
						}

						@Override
						public void onSuccess(YYPubAccountMenu response) {
							// The draft is dropped when the fetched menu disallows input (model 0)
							// while the known state allowed it, either with no stored menu or with
							// model 1. Otherwise the draft check above would bring back the input
							// bar next time.
							if ((pubAccountMenu == null || pubAccountMenu
									.getMessageModel() == 1)
									&& null != response
									&& response.getMessageModel() == 0) {
								IMHelper.delDraft(getChatGroupId());
							}
						}

						@Override
						public void onError(int errorCode, String errorContent) {
						}
					});
		}
	}

	/**
	 * 触发公共账号菜单事件
	 *
	 * @param menuBean YYPubAccountMenu.MenuBean
	 */
	private void processMenuClick(final YYPubAccountMenu.MenuBean menuBean) {
		// The menu type selects the action. "click" reports the key and name to the server as a
		// menu event. "app" opens the app page for the key in the chat's enterprise and records a
		// click and a view. Any other type opens its URL, when non-empty, after the router
		// resolves it.
		switch (menuBean.getType()) {
		case "click":
			// 非应用菜单事件，通知菜单点击事件
			YYIMChatManager.getInstance().triggerPubAccountMenuEvent(
					getChatGroupId(), menuBean.getType(), menuBean.getKey(),
					menuBean.getName(), null);
			break;
		case "app":
			// 应用菜单事件
			final String appId = menuBean.getKey();
			// 打开应用
			YYIMUIProviderHandler.getInstance().getEsnPageProvider()
					.viewAppPage(getFragmentActivity(), appId, getChatGroupQzid());
			DataCollectionManager.getInstance().collectionData(appId,
					"click", "0");
			DataCollectionManager.getInstance().collectionData(appId,
					"view", "0");
			break;
		default:
			// 链接、跳转应用菜单事件
			if (!TextUtils.isEmpty(menuBean.getUrl())) {
				ESNUIRouter.getInstance().getThridAppUrl(getChatGroupQzid(), menuBean.getUrl(), getChatGroupId(), new YYIMCallBack<String>() {

                    @Override
                    public void onProgress(int i, String s) {

                    }

                    @Override
                    public void onSuccess(String finalUrl) {
                        // The resolved URL gets isesnprivate=1 appended before the pub-account web
                        // view opens it. The new content object carries only that URL, so the
                        // title passed is whatever a fresh YYMessagePubContent holds.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("isesnprivate", "1");
                        YYMessagePubContent content = new YYMessagePubContent();
                        content.setContentSourceUrl(UrlUtils.plusExtendUrlParam(finalUrl, params));

                        YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                                .openPubAccountWebView(getFragmentActivity(), content.getTitle(), content
                                        .getContentSourceUrl(), getChatGroupId(), getChatGroupId(), getChatType(), "", content);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
			}
			break;
		}
	}

	/**
	 * 初始化输入框
	 */
	private void initInputView() {
		// Wires the edit box. A restored draft puts the caret at its end and shows send instead of
		// extend, and the mentions are restored with it. The back-key, text and focus listeners
		// below keep the draft, the mentions and the reply state in step with what is typed.
		mChatEditText = (EditText) chatView.findViewById(R.id.chat_edit_text);
		// 事件监听
		mChatEditText.setOnTouchListener(this);
		String drafttext = IMHelper
				.safeGetDraftContent(IMHelper.getDraft(getChatGroupId()));
		if (!TextUtils.isEmpty(drafttext)) {
			mChatEditText.setText(drafttext);
			mSendBtn.setVisibility(View.VISIBLE);
			mExtendBtn.setVisibility(View.GONE);
			mChatEditText.requestFocus();
			Selection.setSelection(mChatEditText.getText(), drafttext.length());
		}
		atUser = IMHelper.getDraftAtuser(IMHelper.getDraft(getChatGroupId()));
		// 监听键盘事件
		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果软件盘打开，或者表情面板打开，隐藏表情
				if (keyCode == KeyEvent.KEYCODE_BACK && (windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						|| mIsFaceShow)) {
					// Back closes the emoji panel, and the key is consumed, when the panel is open
					// or the window's requested soft-input state is visible; otherwise it passes
					// on to the activity.
					mEmojiView.setVisibility(View.GONE);
					mIsFaceShow = false;
					mEmojiBtn.setImageResource(R.drawable.selector_icon_emoji);
					return true;
				}
				return false;
			}
		});
		mChatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reacts only when a single character is added and nothing is replaced. In a group
				// chat, an @ opens the member picker when it starts the text or follows a
				// character that is neither digit nor letter. Example: the @ typed in "hi @" opens
				// it, while the @ in "ann@" does not.
				if (before <= 0 && start < s.length() && count == 1) {
					String atStr = String.valueOf(s.charAt(start));
					if (atStr.equals("@") && getChatType().equals("groupchat")) { // 输入@时,显示@群成员列表
						if (start > 0) {
							// @前面的字符不是数字或字母时才显示
							String at = String.valueOf(s.charAt(start - 1));
							if (YMStringUtils.notNumberOrLetter(at)) {
								openAtChatGroupMemberPage();
							}
						} else {
							openAtChatGroupMemberPage();
						}
					}
				}
			}

			// Fires before a deletion. When the character being removed is a space that ends a
			// registered mention, the whole mention goes. Example: with "@Ann hi" and the space at
			// index 4 removed, atPos is 0, "@Ann" leaves atUser, and the text becomes " hi" with
			// the caret at 0. With "@Ann " the text becomes empty. A name not in atUser deletes
			// normally.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 删除@成员后的空格时，连同@成员一起删除
				if (after <= 0 && start < s.length()) {
					String sContent = String.valueOf(s.charAt(start));
					if (sContent.equals(" ") && getChatType().equals("groupchat")) {
						String allText = String.valueOf(s);
						int atPos = String.valueOf(s).substring(0, start).lastIndexOf("@");
						if (atPos >= 0) {
							String atName = allText.substring(atPos, start);
							if (atUser.containsKey(atName)) {
								atUser.remove(atName);

								String lastString = "";
								int lastPoint = 0;
								if (atName.length() + atPos < allText.length() - 1) {
									String str = allText.substring(0, atPos);
									lastPoint = str.length();
									lastString = str + allText.substring(atPos + atName.length());
								} else {
									lastString = allText.substring(0, atPos);
									lastPoint = lastString.length();
								}
								mChatEditText.setText(lastString);
								mChatEditText.setSelection(lastPoint);
								// The shortened text is saved to the draft at once, together with
								// the trimmed mention map.
								IMHelper.saveToDraft(getChatGroupId(), lastString, System.currentTimeMillis(), atUser);
							}
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rewrites the draft with the current mentions. The send button
				// replaces the extend button while the box holds any text, including only spaces.
				IMHelper.saveToDraft(getChatGroupId(), String.valueOf(mChatEditText.getText()),
						System.currentTimeMillis(), atUser);
				if (s.length() > 0) {
					mSendBtn.setVisibility(View.VISIBLE);
					mExtendBtn.setVisibility(View.GONE);
				} else {
					mSendBtn.setVisibility(View.GONE);
					mExtendBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 失去焦点时重置回复
					resetReply();
				}
			}
		});

	}

	/**
	 * 打开人员选择界面，@群人员
	 */
	private void openAtChatGroupMemberPage() {
		// The group is read off the UI thread to learn whether @all is allowed, and the current
		// user is passed as hidden so they cannot mention themselves. The picked member returns
		// under REQUEST_CODE_FOR_GROUP and is inserted after the typed @.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				YYChatGroup chatGroup = YYIMChatManager.getInstance()
						.getChatGroupById(getChatGroupId());
				Intent intent = new Intent(getFragmentActivity(),
						ChooseMemberActivity.class);
				intent.putExtra("EXTRA_CHAT_GROUP_ID", getChatGroupId());
				intent.putExtra("EXTRA_TOKEN", "at_member");
				intent.putExtra("EXTRA_CAN_AT_ALL", chatGroup != null && chatGroup.isIsmemberAtAll());
				List<String> list = new ArrayList<>();
				list.add(YYIMSessionManager.getInstance().getUserId());
				intent.putExtra("EXTRA_HIDDEN_USER", (Serializable) list);
				startActivityForResult(intent, REQUEST_CODE_FOR_GROUP);
			}
		});
	}

	/**
	 * 初始化表情
	 */
	private void initEmojiView() {
		// Emoji picks and backspace go straight into the edit box through EmojiKeyboard, so the
		// text watcher sees them like typing and updates the draft.
		mEmojiBtn = (ImageButton) chatView.findViewById(R.id.chat_emoji_btn);
		mEmojiBtn.setOnClickListener(this);
		mEmojiView = (EmojiLinearLayout) chatView.findViewById(R.id.chat_emoji_view);
		mEmojiView.setVisibility(View.GONE);
		mEmojiView.setEventListener(new EventListener() {
			@Override
			public void onEmojiSelected(String pEmoji) {
				EmojiKeyboard.input(mChatEditText, pEmoji);
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(mChatEditText);
			}
		});
	}

	/**
	 * 初始化录音指示
	 */
	private void initRecordView() {
		// The recording popup starts hidden and appears from startVoice; touches on the record
		// button go to onTouch.
		mRecordProcess = (RelativeLayout) chatView.findViewById(R.id.chat_record_pop);
		mRecordWave = (ImageView) mRecordProcess.findViewById(R.id.chat_record_pop_mike);
		mRecordCancelImg = (ImageView) mRecordProcess.findViewById(R.id.chat_record_pop_cancel);
		recordText = (TextView) mRecordProcess.findViewById(R.id.point_text);
		recordCancelText = (TextView) mRecordProcess.findViewById(R.id.point_cancel_text);
		mRecordView = (FrameLayout) chatView.findViewById(R.id.chat_record_view);
		mRecordBtn = (Button) chatView.findViewById(R.id.chat_record_btn);
		mRecordProcess.setVisibility(View.GONE);
		mRecordBtn.setOnTouchListener(this);

		// Hover enter and exit, each with a short toast, decide whether the clip in progress is to
		// be discarded.
		mRecordBtn.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					ToastUtil.showShort(getFragmentActivity(), "in");
					isCancelRecord = false;
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					ToastUtil.showShort(getFragmentActivity(), "out");
					isCancelRecord = true;
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Every filter goes to the same receiver, which dispatches on the action. Member add and
	 * delete are listened for only when the chat is a group chat at registration time.
	 */
	private void registerChatReceiver() {
		try {
			// 监听消息状态改变Receiver
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.MESSAGE_UPDATE));
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.MESSAGE_ADD));
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.USER_CHANGE));

			if (getChatType().equals("groupchat")) {
				getFragmentActivity().registerReceiver(receiver,
						new IntentFilter(YYIMDBNotifier.MEMBER_ADD));
				getFragmentActivity().registerReceiver(receiver,
						new IntentFilter(YYIMDBNotifier.MEMBER_DEL));
			}
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
			getFragmentActivity().registerReceiver(
					receiver,
					new IntentFilter(
							YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE));
			getFragmentActivity()
					.registerReceiver(
							receiver,
							new IntentFilter(
									YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE));
			getFragmentActivity()
					.registerReceiver(
							receiver,
							new IntentFilter(
									YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE));

		} catch (Exception e) {
		}
	}

	/**
	 * 是否是团队群组
	 */
	public boolean isTeamChatGroup() {
		// Decided by the id prefix alone: "group12" is a team group and any other id is not. The
		// result also picks the red packet ftype and whether the shared-mail item appears.
		boolean istc = this.chatgroupId.startsWith("group");
		return istc;
	}

	/**
	 * 是否是文件传输助手
	 */
	public boolean isFileTransferAssistant() {
		// Decided by IMHelper.isOwn on the chat id. Such a chat gets no multi-call item in the app
		// panel.
		boolean isAssistant = IMHelper
				.isOwn(getChatGroupId());
		return isAssistant;
	}

	/**
	 * Fetches the honour-coin authorization. On a good response both branches set hasPower to 1
	 * before saving, so once loaded, isShowHonourRedPacket reports true. A failed response leaves
	 * appAuthorizeInfo as it was, and the act and warm items do nothing while it is null.
	 */
	private void getAppAuthorizeInfo() {
		UserInfoApiManager.getAppAuthorizeInfo(getActivity(),
				ESNConstants.HONOR_COIN, false,
				new ResultCallback<AppAuthorizeData>() {
					@Override
					public void onResult(int status, AppAuthorizeData support) {
						try {
							if (ResultUtil.checkStatusAndResponse(getContext(), status,
									support, true)) {
								if (getChatType().equals("groupchat")) {
									support.getData().setHasPower(1);
									saveHonourInfoAndInitView(support);
								} else {
									support.getData().setHasPower(1); //私聊默认开通
									saveHonourInfoAndInitView(support);
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Caches the unit under "honour_tip" plus the user's enterprise id, stores the info and
	 * rebuilds the app panel. The panel's honour item takes its label from getHonourTip, so the
	 * label stays blank until this runs.
	 */
	private void saveHonourInfoAndInitView(final AppAuthorizeData support){
		if(null != getActivity()){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						CacheUtil.newInstance(getContext()).put("honour_tip"+UserInfoManager.getInstance().getQzId(),
								support.getData().getUnit());
					} catch (Exception e){
					}
					appAuthorizeInfo = support.getData();
					initExtendView();
					mExtendView.initAppExtend();
				}
			});
		}
	}

	public String getHonourTip() {
		if(null!=appAuthorizeInfo && !TextUtils.isEmpty(appAuthorizeInfo.getUnit())){
			return appAuthorizeInfo.getUnit();
		} else {
			return "";
		}
	}

	/**
	 * False until the authorization info has loaded.
	 */
	public boolean isShowHonourRedPacket(){
		if (null != appAuthorizeInfo){
			return appAuthorizeInfo.getHasPower();
		} else {
			return false;
		}
	}

	/**
	 * 底部视图点击方式
	 */
	private enum ChatExtendType {
		/**
		 * Each panel item map stores its constant under "chat_extend_type", and the item click
		 * switch reads it back; the order of the constants carries no meaning.
		 */
		CHAT_EXTEND_IMG, CHAT_EXTEND_VIDEO, CHAT_EXTEND_FILE, CHAT_EXTEND_CARD, CHAT_EXTEND_GPS, CHAT_EXTEND_TAlk,
		CHAT_EXTEND_AUTO_INPUT,	CHAT_EXTEND_EMAIL, CHAT_EXTEND_SCHEDULE, CHAT_EXTEND_REDPACKET, CHAT_EXTEND_HONOUR_REDPACKET,
		CHAT_EXTEND_HONOUR_RAIN, CHAT_EXTEND_MEETING,CHAT_EXTEND_TASK ,CHAT_EXTEND_ACT, CHAT_EXTEND_WARM,
	}

	/**
	 * Pulling down loads older messages. A worker asks the local store for 15 rows past the count
	 * already shown. Any rows returned are prepended, and the selection moves to messages.size() +
	 * 1 so the former top row stays in view: 15 rows plus the header put it at position 16. With
	 * nothing left locally, plain IM chats fetch server history below the oldest known version,
	 * then read the store again.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isLoadingMessage) {
			return;
		}
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				isLoadingMessage = true;
				// getRealMsgCount leaves out an inserted prompt row, so the offset counts real
				// messages only.
				final int count = getRealMsgCount();

				final List<YYMessage> messages;
				// 如果appType为空则查询的是IM消息，否则查询ESN的消息
				if (TextUtils.isEmpty(appType)) {
					// The 15 is the page size; a non-empty appType narrows the query to that app's
					// messages.
					messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
							getChatType(), count, 15);
				} else {
					messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
							getChatType(), appType, count, 15);
				}

				//特殊关注处理
				processSpecialFollow(messages);

				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != messages && messages.size() > 0) {
							adapter.loadMessage(messages);

							loadMessageState(messages);

							messageListView.onRefreshComplete();
							// 在刷新结束后，将listview滚动至刷新前的位置
							messageListView.getRefreshableView()
									.setSelection(messages.size() + 1);
							isLoadingMessage = false;
							return;
						}

						// 从服务拉取请求，
						long version = 0;
						//获取adapter中的历史消息的版本
						if (null != adapter.getChatList() && adapter.getChatList().size() > 0) {
							// The list runs from old to new, so the first row with a positive
							// session version is the oldest versioned message shown, and its
							// version bounds the server request.
							for (YYMessage tempMsg : adapter.getChatList()) {
								if (tempMsg.getSessionVersion() > 0) {
									//取adapter中第一条有版本号的消息作为刷新的版本号
									version = tempMsg.getSessionVersion();
									break;
								}
							}
						}

						//如果为ESN的消息，则停止加载更多
						if (!TextUtils.isEmpty(appType)) {
							messageListView.onRefreshComplete();
							isLoadingMessage = false;
						} else {//历史记录未加载完毕,每次加载后告诉服务端客户端最小的消息版本号
							// Example: an oldest shown version of 40 sends 39 as the upper bound
							// with a page size of 15. A version of 1, or isLoadUpToHead, ends the
							// refresh without a request.
							if (version != 1 && !isLoadUpToHead) {
								YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(),
										getChatType(), 0, version - 1, 0, 15, new YYIMCallBack<List<YYMessage>>() {
											@Override
											public void onProgress(final int state, final String desc) {
											}

											@Override
											public void onSuccess(List<YYMessage> t) {
												//加载缓存中的数据
												final List<YYMessage> list = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
														getChatType(), count, 15);

												//没有加载到消息了，说明已经加载到顶部了
												if (list != null && list.size() == 0) {
													// An empty local read after a successful server
													// fetch means no older message is left, and later
													// pulls end at once.
													isLoadUpToHead = true;
												}

												processSpecialFollow(list);

												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														adapter.loadMessage(list);
														loadMessageState(list);
														messageListView.onRefreshComplete();
														messageListView.getRefreshableView()
																.setSelection(list.size() + 1);
														isLoadingMessage = false;
													}
												});
											}

											@Override
											public void onError(int errorCode, final String errorMessage) {
												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														messageListView.onRefreshComplete();
														isLoadingMessage = false;
													}
												});
											}
										});
							} else {
								messageListView.onRefreshComplete();
								isLoadingMessage = false;
							}
						}
					}
				});

			}
		});
	}

	private void initExtendView() {
		// Builds the app panel items as maps of type, icon and label. Pub-account chats get image
		// and location, and chats where JUMPHelper.isOwn holds get image, video and file. Other
		// chats get a longer list whose entries depend on account, edition, chat type, the
		// presenter's apps and the team prefix. It runs again whenever the app list or honour info
		// arrives, and does nothing while detached.
		if (getActivity() == null) {
			return;
		}
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
		if (getChatType().equals("pubaccountchat")) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			map.put("chat_extend_icon", R.drawable.chat_application_album);
			map.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(map);

			HashMap<String, Object> map2 = new HashMap<>();
			map2.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_GPS);
			map2.put("chat_extend_icon", R.drawable.chat_application_location);
			map2.put("chat_extend_name", getResources().getString(R.string.chat_extend_location));
			lstImageItem.add(map2);

		} else if (JUMPHelper.isOwn(getChatGroupId())) {
			HashMap<String, Object> imgmap = new HashMap<>();
			imgmap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			imgmap.put("chat_extend_icon", R.drawable.chat_application_album);
			imgmap.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(imgmap);

			HashMap<String, Object> videomap = new HashMap<>();
			videomap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_VIDEO);
			videomap.put("chat_extend_icon", R.drawable.chat_application_camera);
			videomap.put("chat_extend_name", getString(R.string.im_record));
			lstImageItem.add(videomap);

			HashMap<String, Object> fileItemMap = new HashMap<>();
			fileItemMap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_FILE);
			fileItemMap.put("chat_extend_icon", R.drawable.chat_application_file);
			fileItemMap.put("chat_extend_name", getResources().getString(R.string.chat_extend_appendix));
			lstImageItem.add(fileItemMap);
		} else {
			HashMap<String, Object> map = new HashMap<>();
			map.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			map.put("chat_extend_icon", R.drawable.chat_application_album);
			map.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(map);

			HashMap<String, Object> videomap = new HashMap<>();
			videomap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_VIDEO);
			videomap.put("chat_extend_icon", R.drawable.chat_application_camera);
			videomap.put("chat_extend_name", getString(R.string.im_record));
			lstImageItem.add(videomap);

			HashMap<String, Object> fileItemMap = new HashMap<>();
			fileItemMap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_FILE);
			fileItemMap.put("chat_extend_icon",R.drawable.chat_application_file);
			fileItemMap.put("chat_extend_name", getResources().getString(R.string.chat_extend_appendix));
			lstImageItem.add(fileItemMap);

			HashMap<String, Object> map1 = new HashMap<>();
			map1.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_CARD);
			map1.put("chat_extend_icon", R.drawable.chat_application_card);
			map1.put("chat_extend_name", getResources().getString(R.string.chat_extend_card));
			lstImageItem.add(map1);

			if (UserInfoManager.getInstance().isOnCloudAccount()) {
				HashMap<String, Object> redpackage = new HashMap<>();
				redpackage.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_REDPACKET);
				redpackage.put("chat_extend_icon", R.drawable.icon_redpackage);
				redpackage.put("chat_extend_name", getString(R.string.chat_extend_redpackage));
				lstImageItem.add(redpackage);
			}

			HashMap<String, Object> honourpackage = new HashMap<>();
			honourpackage.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_HONOUR_REDPACKET);
			honourpackage.put("chat_extend_icon", R.drawable.honor_default);
			// The label comes from getHonourTip and stays blank until the authorization info has
			// loaded.
			honourpackage.put("chat_extend_name", getHonourTip());
			lstImageItem.add(honourpackage);

			HashMap<String, Object> map3 = new HashMap<>();
			map3.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_GPS);
			map3.put("chat_extend_icon", R.drawable.chat_application_location);
			map3.put("chat_extend_name", getResources().getString(R.string.chat_extend_location));
			lstImageItem.add(map3);

			//语音输入
				HashMap<String, Object> map4 = new HashMap<>();
				map4.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_AUTO_INPUT);
				map4.put("chat_extend_icon", R.drawable.chat_application_audio_input);
				map4.put("chat_extend_name", getResources().getString(R.string.chat_extend_audio));
				lstImageItem.add(map4);

				HashMap<String, Object> map5 = new HashMap<>();
				map5.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_WARM);
				map5.put("chat_extend_icon", R.drawable.chat_application_warm);
				map5.put("chat_extend_name", getResources().getString(R.string.chat_extend_warm));
				lstImageItem.add(map5);

				HashMap<String, Object> actmap = new HashMap<>();
				actmap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_ACT);
				actmap.put("chat_extend_icon", R.drawable.chat_application_act);
				actmap.put("chat_extend_name", getResources().getString(R.string.chat_extend_act));
				lstImageItem.add(actmap);

				//免费版本不启用多方通话.文件传输助手不能多方通话
			if (!isFileTransferAssistant() && !ESNApiHandler.getInstacne().isFreeVersion()) {
				HashMap<String, Object> map2 = new HashMap<>();
				map2.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_TAlk);
				map2.put("chat_extend_icon", R.drawable.chat_application_phone);
				map2.put("chat_extend_name", getResources().getString(R.string.chat_extend_phone));
				lstImageItem.add(map2);
			}


			//如果是群聊,则要添加 “日程安排”入口
			if (getChatType().equals("groupchat")) {
				HashMap<String, Object> map8 = new HashMap<>();
				map8.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_SCHEDULE);
				map8.put("chat_extend_icon", R.drawable.chat_application_schedule);
				map8.put("chat_extend_name", getResources().getString(R.string.chat_extend_schedule));
				lstImageItem.add(map8);
				// 添加  会议室 入口
				if (mChatPresenter.isShowMeetingApp()) {
					HashMap<String, Object> map9 = new HashMap<>();
					map9.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_MEETING);
					map9.put("chat_extend_icon", R.drawable.chat_application_meeting);
					map9.put("chat_extend_name", getResources().getString(R.string.chat_extend_meeting));
					lstImageItem.add(map9);
				}
				// 添加  任务 入口
				if (mChatPresenter.isShowTaskApp()) {
					HashMap<String, Object> map10 = new HashMap<>();
					map10.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_TASK);
					map10.put("chat_extend_icon", R.drawable.chat_application_task);
					map10.put("chat_extend_name", getResources().getString(R.string.app_task));
					lstImageItem.add(map10);
				}
			}

			//团队聊天,可以发共享邮件
			if(isTeamChatGroup()) {
				HashMap<String, Object> map7 = new HashMap<>();
				map7.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_EMAIL);
				map7.put("chat_extend_icon", R.drawable.chat_application_memail);
				map7.put("chat_extend_name", getString(R.string.chat_extend_memail));
				lstImageItem.add(map7);
			}
		}
		mExtendView.setLstImageItem(lstImageItem);
		// Clicks read the type back from the clicked map. Most items start a picker whose result
		// onActivityResult handles, or open a page directly.
		mExtendView.setOnItemClickedListener(new AppExtendLinearLayout.OnAppExtendClickedListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> dataMap = (Map<String, Object>) parent.getAdapter().getItem(position);
				switch ((ChatExtendType) dataMap.get("chat_extend_type")) {
					case CHAT_EXTEND_IMG:
						if(checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
							Intent intent = new Intent(getFragmentActivity(), AlbumPhotoActivity.class);
							// The album picker reports under REQUEST_CODE_FOR_RECORD_VIDEO. That
							// branch sends a video when the result code is 1 and the picked photos
							// otherwise.
							startActivityForResult(intent, REQUEST_CODE_FOR_RECORD_VIDEO);
						}
						break;
					case CHAT_EXTEND_VIDEO:
						// 拍摄
						startActivityForResult(new Intent(getActivity(), CameraRecordActivity.class), REQUEST_CODE_FOR_CAMERA);
						getActivity().overridePendingTransition(R.anim.activity_in_bottom, 0);
						break;
					case CHAT_EXTEND_FILE:
						Intent intent = new Intent(getFragmentActivity(), ChooseFileActivity.class);
						startActivityForResult(intent, REQUEST_CODE_FOR_LOCAL_FILE);
						break;
					case CHAT_EXTEND_CARD:
						selectUserAndSendCard();
						break;
					case CHAT_EXTEND_GPS:
						Bundle bundle = new Bundle();
						// The bundle depends on a build flag: ISYINGXIAO sends a PersonalLetter
						// marker, otherwise option_mode 1. The picked place returns under
						// OPTION_ADD_LOCATION_REQUEST_CODE.
						if (ESNUrlConstants.ISYINGXIAO) {
							bundle.putString("PersonalLetter", "chat");
						} else {
							bundle.putInt("option_mode", 1);
						}
						DispatchManager.getInstance().dispatchEvent(
								DispatchAction.CHOOSE_MAP, getFragmentActivity(), bundle, new IJumpCallBack() {
									@Override
									public void onJump(Intent intent) {
										startActivityForResult(intent, OPTION_ADD_LOCATION_REQUEST_CODE);
									}
								});
						break;
					case CHAT_EXTEND_TAlk:
						// For the file transfer assistant this item starts voice recognition, like
						// the audio input item; in other chats it starts a call.
						if (isFileTransferAssistant()) {
							if(checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
								AudioPlayerManager.getInstance().stop();
								// The recognizer is created on first use and kept until
								// stopVoiceRecognize drops it, so later taps reuse the same
								// instance and listener; playback is stopped before recognition
								// starts.
								if (mVoiceRecognize == null) {
									mVoiceRecognize = new VoiceRecognize(getFragmentActivity());
									mVoiceRecognize.setOnRecognizeListener(ChatFragment.this);
								}
								mVoiceRecognize.startRecognize();
							}
						} else {
							startMultiCall();
						}
						break;
					case CHAT_EXTEND_AUTO_INPUT: {
						if(checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
							AudioPlayerManager.getInstance().stop();
							if (mVoiceRecognize == null) {
								mVoiceRecognize = new VoiceRecognize(getFragmentActivity());
								mVoiceRecognize.setOnRecognizeListener(ChatFragment.this);
							}
							mVoiceRecognize.startRecognize();
						}
						break;
					}
					case CHAT_EXTEND_EMAIL:
						sendMemail();
						break;
					case CHAT_EXTEND_REDPACKET:
						if(UserInfoManager.getInstance().isOnCloudAccount())
							sendRedPackage();
						break;
					case CHAT_EXTEND_HONOUR_REDPACKET:
						// The flag is set before opening, because openHonourPage reads it only
						// when the code request returns.
						isHonourRain = false;
						checkAndOpenHonourPage(view);
						break;
					case CHAT_EXTEND_HONOUR_RAIN:
						isHonourRain = true;
						checkAndOpenHonourPage(view);
						break;
					case CHAT_EXTEND_SCHEDULE:
						DataCollectionManager.getInstance().batchCollectionData("-3",
								"click", "","schedule|chat_more");
						YYIMUIProviderHandler.getInstance().getEsnPageProvider()
								.openCreateSchedulePage(getFragmentActivity(), "", System.currentTimeMillis() / 1000, null, getChatGroupId(), 2);
						break;
					case CHAT_EXTEND_MEETING:
						openMeeting();
						DataCollectionManager.getInstance().batchCollectionData("1002",
								"click", "", "meeting|chat_more");
						break;
					case CHAT_EXTEND_TASK:
						openTask();
						DataCollectionManager.getInstance().batchCollectionData("1046",
								"click", "", "task|chat_more");
						DataCollectionManager.getInstance().batchCollectionData("1046",
								"view", "", "task|chat_more");
						break;
					case CHAT_EXTEND_ACT:
						if (null != appAuthorizeInfo) {
							mChatPresenter.onOpenHonourUrl(appAuthorizeInfo.getActDetail(), getChatType(), getChatGroupQzid(), getChatGroupId());
						}
						break;
					case CHAT_EXTEND_WARM:
						if (null != appAuthorizeInfo) {
							mChatPresenter.onOpenHonourUrl(appAuthorizeInfo.getWarmDetail(), getChatType(), getChatGroupQzid(), getChatGroupId());
						}
						break;
					default:
						break;
				}
			}
		});
	}

    //增加对显示转圈的判断

	private void openMeeting() {
		// A sign-on code for the chat's enterprise is fetched first. On the UI thread, the meeting
		// URL is then built from the presenter's meeting app, that code, the chat id and the
		// enterprise id, and opened without a share menu. A missing app or code shows a no-data
		// toast, and a failed request shows the server's message.
		ESNApiHandler.getInstacne().getCode(getChatGroupQzid(), new YYIMCallBack<YYEsnTokenResult>() {
			@Override
			public void onSuccess(final YYEsnTokenResult object) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImAppRespBean imAppRespBean = mChatPresenter.getMeetingApp();
							if (imAppRespBean == null || object == null || object.getData () == null) {
								ToastUtil.showShort(getFragmentActivity(), R.string.no_data);
							} else {
								String url = AppBusinessUIRouter.getInstance().buildMeetingUrl(imAppRespBean.getRedirectUrl(), object.getData ().getCode(), getChatGroupId(), getChatGroupQzid());
								YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebViewAndNoShareMenu(getFragmentActivity(), "", url, null);
							}
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String extra) {

			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(getContext(), errmsg);
						}
					});
				}
			}
		});
	}

	private void openTask() {
		// Unlike the meeting entry, no code is fetched: the task URL is built straight from the
		// presenter's task app, and a missing app shows a no-data toast.
		ImAppRespBean imAppRespBean = mChatPresenter.getTaskApp();
		if (imAppRespBean == null) {
			ToastUtil.showShort(getFragmentActivity(), R.string.no_data);
			return ;
		}
		String url = AppBusinessUIRouter.getInstance().buildTaskUrl(imAppRespBean.getRedirectUrl(), getChatGroupId(), getChatGroupQzid());
		YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebViewAndNoShareMenu(getFragmentActivity(), "", url, null);
	}

	/**
	 * 名片
	 */
	private void selectUserAndSendCard() {
		// Registers a callback with ContactsSelectHelper under a fresh process id before
		// dispatching the contact picker with the same id, so the picker's single choice reaches
		// the callback. The card is confirmed in a dialog on the picker's own activity and sent as
		// a cardMessage business message with the typed text. A CloseContactsSelectEvent then
		// closes the picker.
		processId = String.valueOf(System.currentTimeMillis());

		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_selected_del", false);
		bundle.putInt("model", 65536);
		bundle.putBoolean("extra_auto_finish", false);
		bundle.putInt("extra_scope", 0);
		bundle.putString("extra_selector_id", processId);
		if (selectHelper == null) {
			selectHelper = new ContactsSelectHelper();
		}
		watchId = String.valueOf(System.currentTimeMillis());
		selectHelper.startSingleSelectUser(processId, watchId, null, new ICallback<List<ISelectUser>>() {
			@Override
			public void onResult(final List<ISelectUser> users) {
				// The banned state is checked when the choice arrives and again on confirm,
				// because either can come long after the item was tapped.
				if (checkBanned()) {
					return;
				}
				if (users == null || users.size() <= 0){
					return;
				}
				final IUser user = new SimpleUser(users.get(0));
				Activity activity = null;
				// Only a SimpleSelectUser carries the picker activity that the dialog needs; any
				// other kind of user ends the flow without a message.
				if (users.get(0) instanceof SimpleSelectUser) {
					activity = ((SimpleSelectUser) users.get(0)).getActivity();
				}
				if (activity == null) {
					return;
				}

				// The dialog shows the chat's own target: the group in group chats, the peer
				// otherwise.
				final IUser targetUser = getChatType().equals("groupchat") ? YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) : YYIMChatManager.getInstance().queryUser(getChatGroupId());
				final Activity finalActivity = activity;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTextConfirmDialog(targetUser, getString(R.string.recent_card) + user.getName(), finalActivity, new CustomDialog.OnCustomDialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, String text) {
								if (checkBanned()) {
									return;
								}
								YYAppBusinessEntity appBusinessEntity = new YYAppBusinessEntity();
								appBusinessEntity.setTitle(user.getName());
								appBusinessEntity.setIcon(user.getIcon());
								appBusinessEntity.setFrom_id(user.getId());
								appBusinessEntity.setExtend_type("cardMessage");
								appBusinessEntity.setContent(user.getName());
								YYIMChatManager.getInstance().sendBussinessMessage(getChatGroupId(), getChatType(), appBusinessEntity, text, null);
								EventBus.getDefault().post(new CloseContactsSelectEvent());
							}
						});
					}
				});
			}
		});
		DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, getActivity(), bundle, new IJumpCallBack() {
			@Override
			public void onJump(Intent intent) {
				startActivity(intent);
			}
		});
	}

	/**
	 * 发送红包
	 */
	private void sendRedPackage() {
		// Group chats pass the member count, and other chats pass the peer's name and avatar when
		// the peer is known. Once the red packet SDK reports success, a red packet message goes
		// out for this chat, and an add record is collected for the packet id.
		if (checkBanned()) {
			return;
		}
		RedPackageManager.ChatType chatType = getChatType().equals("groupchat") ? RedPackageManager.ChatType.CHATTYPE_GROUP : RedPackageManager.ChatType.CHATTYPE_SINGLE;
		int groupMemberCount = 0;
		String receiverAvatar = "";
		String receiverScreen = "";
		if(getChatType().equals("groupchat") && YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) != null){
			groupMemberCount = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()).getMemberCount();
		}else{
			YYUser user = YYIMChatManager.getInstance().queryUser(getChatGroupId());
			if(user != null){
				receiverScreen = user.getName();
				receiverAvatar = user.getAvatar();
			}
		}

		RedPackageManager.getIncetance().sendRedPackage(ChatFragment.this, chatType, getChatGroupId(),
				receiverScreen, receiverAvatar, groupMemberCount, new RPSendPacketCallback() {
			@Override
			public void onGenerateRedPacketId(String redPacketId) {
			}

			@Override
			public void onSendPacketSuccess(RedPacketInfo redPacketInfo) {
				//发送自定义红包消息
				YYRedPacketEntity redPacketMessage = new YYRedPacketEntity();
				redPacketMessage.setType(0);
				redPacketMessage.setFid(getChatGroupId());
				// ftype is "1" for a team group, "2" for another group and "0" for a single chat.
				// Example: groupchat "group7" gives "1", and a group id without that prefix gives
				// "2".
				redPacketMessage.setFtype(getChatType().equals("groupchat") ? isTeamChatGroup() ? "1" : "2" : "0");
				redPacketMessage.setFrom_type(YYRedPacketEntity.FROM_TYPE_YZH);
				redPacketMessage.setPacketType(redPacketInfo.itemType + "");
				redPacketMessage.setId(redPacketInfo.redPacketId);
				redPacketMessage.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
				redPacketMessage.setMessage(redPacketInfo.redPacketGreeting);
				redPacketMessage.setMember_id(UserInfoManager.getInstance().getMuserId() + "");
				YYIMChatManager.getInstance().sendRedPacketMessage(getChatGroupId(), getChatType(), redPacketMessage);

				DataCollectionManager.getInstance().collectionData("-107", "add", redPacketInfo.redPacketId);
			}
		});
	}

	/**
	 * 点击活动跳转
	 */
	private void checkAndOpenHonourPage(final View view) {
		// One listener instance is kept across calls and handed each click, so any state it keeps
		// spans successive taps on either honour item. For the clicks it passes, with
		// authorization loaded, the page opens. A progress dialog appears if isShowProgress is
		// still true 500 ms later; onResume or the error path dismisses it.
		if (listener == null) {
			listener = new AntiFastClickListener() {
				@Override
				protected void onValidClick(View clickedView) {
					if (appAuthorizeInfo != null) {
						isShowProgress = true;
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
                                if(isShowProgress && getActivity() != null && getActivity() instanceof MFragmentActivity){
                                    ((MFragmentActivity) getActivity()).showProgressDialog("");
                                }
							}
						}, 500);
						openHonourPage();
					}
				}
			} ;
		}
		listener.onClick(view);
	}

	/**
	 * 打开喜雨点发点界面
	 */
	private void openHonourPage() {
		// When the sign-on code arrives, the group is read on the callback thread and the URL is
		// chosen on the UI thread. That is the rain URL when isHonourRain is set, otherwise the
		// group or single send URL by chat type. toid, code and the URL-encoded chat name (empty
		// when the group is unknown) are appended before the browser opens.
		ESNApiHandler.getInstacne().getCode(getChatGroupQzid(), new YYIMCallBack<YYEsnTokenResult>() {
			@Override
			public void onSuccess(final YYEsnTokenResult object) {
				if (getActivity() == null) {
					return ;
				}

				final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (checkBanned()) {
							return;
						}
						try {
							String url = isHonourRain ? appAuthorizeInfo.getRain_tosend() : (getChatType().equals("groupchat") ? appAuthorizeInfo.getSend_group() : appAuthorizeInfo.getSend_user());
							Map<String, String> extendParams = new HashMap<String, String>();
							extendParams.put("toid", getChatGroupId());// 聊天对象id
							extendParams.put("code", object.getData ().getCode());//单点登录验证
							extendParams.put("name", URLEncoder.encode(chatGroup != null ? chatGroup.getName() : ""));// 会话名称
							url = UrlUtils.plusExtendUrlParam(url, extendParams);
							RedirectHelper.startWebBrowser(getActivity(), url, false);
						} catch (Exception ignored) {
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String extra) {
			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(getContext(), errmsg);
							// Clearing isShowProgress keeps the delayed dialog from appearing when
							// the error arrives within 500 ms.
							isShowProgress = false;
							((MFragmentActivity) getActivity()).dismissProgressDialog();
						}
					});
				}
			}
		});
	}

	private void goRedPacket() {
		// Opens the red packet page in mode 3 for group chats and mode 2 otherwise. The id and
		// message it returns are turned into a red packet message under
		// REQUEST_CODE_FOR_RED_PACKAGE.
		Bundle bundle = new Bundle();
		bundle.putBoolean("create_chat", false);
		if (chatType.equals("groupchat")) {
			bundle.putInt("mode", 3);
			DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_PACK_GROUP, getActivity(), bundle, new IJumpCallBack() {
				@Override
				public void onJump(Intent intent) {
					// The result comes back to onActivityResult under REQUEST_CODE_FOR_RED_PACKAGE.
					startActivityForResult(intent, REQUEST_CODE_FOR_RED_PACKAGE);
				}
			});
		} else {
			bundle.putInt("mode", 2);
			DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_PACK_SINGLE, getActivity(), bundle, new IJumpCallBack() {
				@Override
				public void onJump(Intent intent) {
					startActivityForResult(intent, REQUEST_CODE_FOR_RED_PACKAGE);
				}
			});
		}
	}

	private void sendMemail() {
		// Off the UI thread, loads at most 60 members, drops the current user by numeric id and
		// serializes the rest as UserData strings for the mail page. Example: a group of 75 loads
		// 60 and asks for confirmation because 75 > 60, then opens the mail page with that partial
		// list. Groups of 60 or fewer open it directly.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				YYChatGroupMemberList chatMemberList = YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId(), 60);
				List<YYChatGroupMember> members = chatMemberList != null ? chatMemberList.getUsers() : new ArrayList<YYChatGroupMember>();
				final ArrayList<String> groupMemberList = new ArrayList<String>();
				for (YYChatGroupMember member : members) {
					// Member ids are parsed as integers to compare with the current user's id.
					if (Integer.parseInt(member.getId()) == UserInfoManager.getInstance().getMuserId()) {
						continue;
					}
					UserData data = new UserData();
					data.setMuid(Integer.parseInt(member.getId()));
					data.setName(member.getName());
					data.setAvatars(member.getIcon());
					data.setEmail((member.getUser() != null) ? member.getUser().getEmail() : "");
					groupMemberList.add(data.toString());
				}
				YYChatGroup group = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
				final int memberCount = group != null ? group.getMemberCount() : 0;
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (checkBanned()) {
							return;
						}
						if (memberCount > 60) {
							com.galnovex.chaoke.base.esn.view.CustomDialog.Builder builder = new com.galnovex.chaoke.base.esn.view.CustomDialog.Builder(getContext());
							builder.setMessage(R.string.group_sendemail_receivers_limit);
							builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									RedirectHelper.sendMemail(getContext(),Integer.valueOf(getChatGroupQzid()),groupMemberList,false);
								}
							});
							builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else
							RedirectHelper.sendMemail(getContext(), Integer.valueOf(getChatGroupQzid()), groupMemberList, false);
						}
					});
				}
			}
		});
	}

	/**
	 * Hiding the fragment dismisses the navigation prompt anchored at newMessageMark.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (newMessageNavigateAction != null) {
				newMessageNavigateAction.dismiss();
			}
		}
	}

	/**
	 * Single chats call the peer directly, using the stored contact when present and otherwise
	 * fetching the member's info from the server. Other chat types open the contact picker for a
	 * multi-party call.
	 */
	private void startMultiCall() {
		if (checkBanned()) {
			return;
		}

		if (getChatType().equals("chat")) {
			int muid = JUMPHelper.safeParseInt(getChatGroupId());
			UserData user = ESNContactsInfo.queryUserById(muid);
			if (user != null) {
				startSingleTalk(user);
			} else {
				IEsnApiProvider provider = YYIMUIProviderHandler.getInstance().getEsnApieProvider();
				if (provider != null) {
					StringBuilder idsBuilder = new StringBuilder();
					// The id list ends with a comma, e.g. "42," for member 42.
					idsBuilder.append(muid).append(",");
					provider.batchGetMemberInfos(idsBuilder.toString(), new ExecCallback<BaseListResBean<MemberInfoRespBean>>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onResult(int statusCode, BaseListResBean<MemberInfoRespBean> t) {
							if (ResultUtil.checkStatusAndResponse(getContext(), statusCode, t)) {
								List<MemberInfoRespBean> data = t.getData();
								if (data == null || data.size() == 0) {
									return;
								}
								MemberInfoRespBean memberInfoRespBean = data.get(0);
								if (memberInfoRespBean != null) {
									UserData user = new UserData();
									user.setMuid(memberInfoRespBean.getMemberId());
									user.setMobilePhone(memberInfoRespBean.getPhone());
									user.setName(memberInfoRespBean.getUserName());
									user.setAvatars(memberInfoRespBean.getAvatar());
									startSingleTalk(user);
								}
							}
						}
					});
				}
			}
		} else {
			openMultiCallSelectPage();
		}
	}

	private void startSingleTalk(UserData user) {
		// Without a mobile number the talk cannot start, and the result is reported with
		// CREATE_MULTI_CALL_FAILED.
		if (user == null || TextUtils.isEmpty(user.getMobile())) {
			processResultOnUiThread(CREATE_MULTI_CALL_FAILED, getString(R.string.im_empty_phone_num));
		} else {
			ArrayList<TalkMember> members = new ArrayList<TalkMember>();
			TalkMember member = new TalkMember();
			member.setId(user.getMuid());
			member.setName(user.getName());
			member.setAvatar(user.getAvatar());
			member.setPhone(user.getMobile());
			member.setMemberType(0);
			members.add(member);
			RedirectHelper.startTalkCall(getFragmentActivity(), 1, members);
		}
	}

    private void openMultiCallSelectPage() {
        // A bound phone is required; without one the bind page opens instead. With one, and only
        // when ISYINGXIAO is off, the picker opens with the current user preselected and not
        // removable, allows at most 9 people, and returns under REQUEST_CODE_FOR_TALK_CALL.
        final UserData userData = UserInfoManager.getInstance().getUserInfo();
        if (userData != null && userData.isPhoneBind()) {
            Bundle bundle = new Bundle();
            if(!ESNUrlConstants.ISYINGXIAO){
                bundle.putString("discussid", getChatGroupId());
                bundle.putInt("model", 1);
                bundle.putString("nav_title", getString(R.string.select_contact));
                bundle.putInt("selected_num", 1);
                bundle.putInt("max_num", 9);
                bundle.putInt("extra_select_type", 1);
                bundle.putBoolean("extra_for_dudu", true);
                ArrayList<String> selectedList = new ArrayList<>();
                selectedList.add(UserInfoManager.getInstance().getUserInfo().toString());
                bundle.putStringArrayList("extra_selected_list", selectedList);
                bundle.putBoolean("extra_selected_del", false);

                DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS,getActivity(),bundle,new IJumpCallBack(){
                    @Override
                    public void onJump(Intent intent) {
                        intent.putExtra("for_dudu", true);
                        intent.setAction("intent.action.discuss");
                        startActivityForResult(intent,REQUEST_CODE_FOR_TALK_CALL);
                    }
                });
            }
        } else {
            // isBind is false in every case that reaches here, because the outer test has already
            // failed for a present, bound user.
            boolean isBind = userData != null && userData.isPhoneBind();
            String phone = userData != null ? userData.getMobilePhone() : null;
            RedirectHelper.startBindPhoneForResult(getActivity(), isBind, phone,6);
        }

    }
    /**
     * Leaving the screen releases audio playback and batch-updates this chat's message state with
     * 2; team group chats also hide the keyboard.
     */
    @Override
    public void onPause() {
        AudioPlayerManager.getInstance().release(getFragmentActivity());
        YYIMChatManager.getInstance().batchUpdateMessageState(getChatGroupId(), 2);
        if(isTeamChatGroup() && inputMethodManager != null && mChatEditText != null){
            inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
        }
        super.onPause();

    }
    /**
     * Undoes init: the receiver and EventBus are unregistered, the selection helper cleared,
     * recognition stopped and the recent-image popup closed while still attached. This user's
     * has-read record for the chat is cleared, and the red packet view is detached after the
     * superclass call.
     */
    @Override
    public void onDestroy() {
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

        if (quickAction != null && ChatFragment.this.isAdded()) {
            quickAction.dismiss();
        }

        YYChatHasReadVersionManager.getInstance().clearHasRead(String.valueOf(UserInfoManager.getInstance().getMuserId()),getChatGroupId());
        super.onDestroy();

        RPRedPacketUtil.getInstance().detachView();
    }

    /**
     * 停止语音识别
     *
     */
    private void stopVoiceRecognize(){
        // Nulling the field makes the next recognition create a fresh VoiceRecognize with its
        // listener.
        if (mVoiceRecognize != null) {
            mVoiceRecognize.stopRecognize();
            mVoiceRecognize = null;
        }
    }

    /**
     * Initializes the emoji grid on first use, marks the face panel as the open one, and closes
     * the app panel and record mode; hideRecored also brings back the edit box.
     */
    private void showFace() {
        if (!mEmojiView.isInit()) {
            mEmojiView.initEmoji();
        }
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
        // Opens the app panel and closes the others. Team groups fetch the app list once, and 300
        // ms later the newest photo may be offered through tryShowRecentImage.
        if (!mExtendView.isInit()) {
            mExtendView.initAppExtend();
        }
        mExtendView.setVisibility(View.VISIBLE);
        mExtendBtn.setBackgroundResource(R.drawable.im_plus_btn_enable);
        mIsAppShow = true;
        hideFace();
        hideRecored();
        if(isTeamChatGroup() && !mChatPresenter.hasGetImAppList()){
            mChatPresenter.getImAppList(getChatGroupQzid());
        }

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
     * Record mode replaces the edit box with the hold-to-talk button and closes both panels.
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

    /**
     * 提示新消息的跳转
     *
     * @param chat
     */

    private void tryShowNewMessageNavigate(final YYRecentChat chat) {
        // startVersion is the first unread version. Example: newest version 120 with 15 new
        // messages gives 106. The prompt shows only with 10 or more new messages while the first
        // visible row is newer than 106, and tapping it navigates there with a prompt row
        // inserted. Counts above 9999 read "9999+".
        if (mFrom == 1 && TextUtils.equals(getChatType(), "groupchat")) {
            return;
        }
        long startVersion = chat.getSessionVersion() - chat.getNewmsg_count() + 1;
        // The first visible row's index in the adapter, clamped at 0 while the header is in view.
        int curVersion = messageListView.getRefreshableView().getFirstVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount();
        if (curVersion <= 0) {
            curVersion = 0;
        }
        // 新消息达到10条时显示提示
        if (chat.getNewmsg_count() >= 10 && adapter.getChatList().get(curVersion).getSessionVersion() > startVersion) {
            final YYMessage message = YYIMChatManager.getInstance().getMessageBySessionVersion(chat.getChatGroupId(), startVersion);
            if (message != null && newMessageNavigateAction == null && getActivity() != null) {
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
        // Looks up the message with the given session version and offers a prompt that jumps to
        // it, without inserting a prompt row.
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
        // Builds the one-item prompt on the UI thread and anchors it at newMessageMark. A scroll
        // listener dismisses it once the target's row reaches the top, and dismissal removes that
        // listener. The field is assigned nowhere else and never cleared, so once one prompt
        // exists, later calls show nothing.
        if (message != null && newMessageNavigateAction == null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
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
                        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                try {
                                    // Compares the first visible message, headers excluded, with
                                    // the target by session version.
                                    int index = firstVisibleItem - messageListView.getRefreshableView().getHeaderViewsCount();
                                    if (newMessageNavigateAction != null && adapter.getChatList() != null && index >= 0 && adapter.getChatList().size() > index &&
                                            adapter.getChatList().get(index).getSessionVersion() == message.getSessionVersion()) {
                                        newMessageNavigateAction.dismiss();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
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
        // Single and group chats only. Off the UI thread it picks one prompt: an unread @ message
        // above the view, else a special-follow message above the view, else the new-message count
        // prompt. The first two need mFrom other than 1 and a type other than chat, so single
        // chats only reach the count prompt. Exceptions are printed and no prompt shows.
        if (!(getChatType().equals("chat") || getChatType().equals("groupchat"))) {
            return;
        }
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    YYRecentChat chat = YYIMChatManager.getInstance().getRecentChatById(getChatGroupId());
                    // 区分有新的特殊人消息
                    long importantSessionVersion = 0;

                    List<String> specialMembers = IMHelper.getSpecialMembers();
                    // In a single chat with a followed peer, the special version becomes the last
                    // read version. In a group, it is the version of the first message from a
                    // followed member after the last read one.
                    if (specialMembers != null
                            && specialMembers.size() > 0
                            && chat.getSessionVersion() > chat.getLastReadedSessionVersion()) {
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
                    int curVersion = messageListView.getRefreshableView().getFirstVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount();
                    if (curVersion <= 0) {
                        curVersion = 0;
                    }
                    if (chat.getLastAtSessionVersion() > chat.getLastReadedSessionVersion()) {
                        YYMessage message = YYIMChatManager.getInstance().getFirstUnreadAtMessage(getChatGroupId(), chat.getLastReadedSessionVersion());
                        // "Above the view" means a session version lower than that of the first
                        // visible row.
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
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Offers the newest gallery image as a one-tap send when it was added in the last 30 seconds,
     * is newer than the last one considered and was not sent from this screen's camera. Example:
     * at 1000 s, an image added at 980 s qualifies, and recentImageTs becomes 980. The popup
     * dismisses itself after 10 seconds; a tap sends the image with the original flag false.
     */
    private void tryShowRecentImage() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = null;
                    long timestamp = 0;
                    String filePath = "";
                    try {
                        cursor = MediaStore.Images.Media.query(getFragmentActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            timestamp = YMDbUtil.getLong(cursor, MediaStore.Images.Media.DATE_ADDED);
                            if ((System.currentTimeMillis() / 1000) - YMDbUtil.getLong(cursor, MediaStore.Images.Media.DATE_ADDED) <= 30) {
                                filePath = YMDbUtil.getString(cursor, MediaStore.Images.Media.DATA);
                            }
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // recentImageTs is updated before the mediaList check, so a camera photo is
                    // also marked as seen and not checked again.
                    if (recentImageTs >= timestamp || TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    recentImageTs = timestamp;
                    if ((mediaList != null && mediaList.contains(filePath)) || getActivity() == null) {
                        return;
                    }
                    final String finalFilePath = filePath;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                quickAction = new RecentImageAction(getActivity());
                                ActionItem item = new ActionItem(1, "", null);
                                item.setPath(finalFilePath);
                                quickAction.addActionItem(item);
                                quickAction.setAlign(1);
                                quickAction.setOffset(-(int) getResources().getDimension(R.dimen.margin_3));
                                quickAction.setAnimStyle(5);
                                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                                        YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), new String[]{finalFilePath}, getChatType(), false, null);
                                    }
                                });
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
        hideFace();
        hideAppExtend();
        hideRecored();
    }

    /**
     * The emoji and extend buttons cycle through three states. With the panel open, it closes and
     * the keyboard comes up. With the keyboard open, the panel is marked wanted and the keyboard
     * hidden, so the layout listener opens the panel once the keyboard is gone. With neither open,
     * the panel opens. Direct changes set isUserClcik so the next layout pass is not misread.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_emoji_btn) {
            mIsAppShow = false;
            mIsRecordAudioShow = false;
            if (mIsFaceShow) {
                isUserClcik = true;
                hideFace();
                Util.showInputMethod(getActivity());
                mIsSoftInputShow = true;
            } else if (mIsSoftInputShow) {
                mIsFaceShow = true;
                inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            } else {
                isUserClcik = true;
                showFace();
            }
        } else if (view.getId() == R.id.chat_send_btn) {
            checkUrlAndSendMessage();
        } else if (view.getId() == R.id.chat_switch_btn) {
            mIsAppShow = mIsFaceShow = false;
            if (mIsRecordAudioShow) {
                hideRecored();
                Util.showInputMethod(getActivity());
                // The caret moves to the end and focus is requested 100 ms after the keyboard is
                // asked for.
                mChatEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Editable editable = mChatEditText.getEditableText();
                        Selection.setSelection(editable, editable.length());
                        mChatEditText.requestFocus();
                    }
                }, 100);
            } else {
                showRecored();
                Util.hideInputMethod(getActivity());
            }
            // Switching input mode, opening panels or toggling the menu all drop a pending reply.
            resetReply();
        } else if (view.getId() == R.id.chat_extend_btn) {
            mIsRecordAudioShow = false;
            mIsFaceShow = false;
            if (mIsAppShow) {
                isUserClcik = true;
                hideAppExtend();
                Util.showInputMethod(getActivity());
                mIsSoftInputShow = true;
            } else if (mIsSoftInputShow) {
                mIsAppShow = true;
                inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            } else {
                isUserClcik = true;
                showAppExtend();
            }
            resetReply();
        } else if (view.getId() == R.id.switch_keyboard || view.getId() == R.id.switch_keyboard2) {
            switchInput();
            resetReply();
        } else if (view.getId() == R.id.combine_btn) {//组装消息
            showCombineMessageDialog();
        } else if (view.getId() == R.id.collect_btn) {//收藏组装消息
            shareCombineMessage(true);
        } else if (view.getId() == R.id.save_btn) {
            saveMessageRes();
        }
    }

    /**
     * 保存文件
     */
    private void saveMessageRes() {
        // Saves the selected non-GIF images and micro videos to the gallery. The original local
        // file is preferred, and a missing file is downloaded first. If no selected message
        // qualifies, a toast explains that only images and videos can be saved.
        if (map.size() > 0) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<YYMessage> list = new ArrayList<>();
                    for (YYMessage item : map.values()) {
                        // 8: 图片（不含 gif），10: 视频
                        if ((item.getType() == YYMessage.CONTENT_IMAGE && !JUMPHelper.isGif(item.getChatContent().getFileExtension()))
                                || item.getType() == YYMessage.CONTENT_MICROVIDEO) {
                            list.add(item);
                        }
                    }

                    if (list.size() > 0) {
                        for (YYMessage item : list) {
                            // Original file first, res_local when no original path is stored.
                            String path = TextUtils.isEmpty(item.getRes_original_local()) ? item.getRes_local() : item.getRes_original_local();
                            final boolean isVideo = item.getType() == YYMessage.CONTENT_MICROVIDEO;
                            if (YMStorageUtil.isFileExist(path)) {
                                IMHelper.saveImage(getActivity(), new File(path), isVideo, false);
                            } else {
                                // Videos download the video resource and images the compressed
                                // one; the save happens in the download callback.
                                MessageResDownloadTask.DownloadMark downloadMark = isVideo ?
                                        MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO : MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS;
                                MessageResDownloadTask.getInstance().doDownLoad(item, downloadMark.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                                    @Override
                                    public void onProgress(int complete, int total) {

                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        IMHelper.saveImage(getActivity(), new File(response), isVideo, false);
                                    }

                                    @Override
                                    public void onFailure(Request request, Throwable throwable) {

                                    }
                                });
                            }
                        }

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MFragmentActivity) getActivity()).dismissProgressDialog();
                                    // Posting ImEvent(1, false) ends multi-select through
                                    // onEventMainThread, which also clears the selection.
                                    EventBus.getDefault().post(new ImEvent(1, false));
                                    ToastUtil.showShort(getContext(), "已保存到:" + YMStorageUtil.getExternalImagePath());
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MFragmentActivity) getActivity()).dismissProgressDialog();
                                    ToastUtil.showShort(getContext(), "只可保存图片和视频到系统相册");
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    /**
     * 收藏集合消息
     *
     * @param title    标题
     * @param content  内容
     * @param messages 子消息
     */
    private void combineCollect(String title, String content, List<YYMessage> messages) {
        // Wraps the selected messages in a synthetic received message of type CONTENT_COMBINED,
        // whose content comes from genCombineContent with a fresh id, and adds it to favorites.
        // The owner id is the current user's id, or the peer id in a single chat. Multi-select
        // ends at once through ImEvent(1, false), without waiting for the favorite result, and
        // success shows a toast.
        YYMessage message = new YYMessage();
        message.setMessage(YYMessageContent.parseContent(YYIMChatManager.getInstance().genCombineContent(IDMaker.makeId(), title, content, messages)));
        message.setType(YYMessage.CONTENT_COMBINED);
        message.setChat_type(getChatType());
        message.setFromId(getChatGroupId());
        message.setDirection(YYMessage.DIRECTION_RECEIVE);
        message.setFromId(getChatGroupId());
        int resType = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(message);
        String extra = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(message);
        int qzId = UserInfoManager.getInstance().getMuserId();
        if (getChatType().equals("chat")) {
            qzId = JUMPHelper.safeParseInt(getChatGroupId());
        }

        YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(qzId, message.buildKeyInfo(), 170, message.getPid(), resType, extra, new YYIMSimpleCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(BaseRespBean baseRespBean) {
                super.onSuccess(baseRespBean);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(getContext(), getString(R.string.collect_success), Gravity.CENTER, 0, (int) getResources().getDimension(AppResourceIds.DimenIds.nav_height));
                        }
                    }
                });
            }
        });
        EventBus.getDefault().post(new ImEvent(1, false));
    }

    /**
     * 显示组装消息的选择对话框
     */
    private void showCombineMessageDialog() {
        // Offers one-by-one or combined forwarding; the clicked entry is matched by its label
        // text.
        if (map.size() > 0) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.im_one_by_one_forword));
            list.add(getString(R.string.im_combine_forword));
            imageDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageDialog.dismiss();
                    if (list.get(position).equals(getContext().getString(R.string.im_one_by_one_forword))) {
                        shareOneByOneMessage();
                    } else if (list.get(position).equals(getContext().getString(R.string.im_combine_forword))) {
                        shareCombineMessage(false);
                    }
                }
            });

            if (!imageDialog.isShowing()) {
                imageDialog.show();
            }
        }
    }

    /**
     * 逐条转发
     */
    private void shareOneByOneMessage() {
        // Collects the selection, fills an empty res_local with the original path on each selected
        // message object, sorts the list by date ascending and hands it to ShareActivity for
        // one-by-one forwarding.
        if (map.size() > 0) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<YYMessage> messages = new ArrayList<>();
                    for (YYMessage item : map.values()) {
                        item.setRes_local(TextUtils.isEmpty(item.getRes_local()) ? item.getRes_original_local() : item.getRes_local());
                        messages.add(item);
                    }

                    Collections.sort(messages, new Comparator<YYMessage>() {
                        @Override
                        public int compare(YYMessage o1, YYMessage o2) {
                            return o1.getDate().compareTo(o2.getDate());
                        }
                    });

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), ShareActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ONE_BY_ONE_MESSAGE_ENTITY_MARK", (Serializable) messages);
                                bundle.putInt("SHARE_MARK", 1);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                }
            });

        }
    }

    /**
     * 分享组装消息
     *
     * @param isCollect true 收藏，false 转发
     */
    private void shareCombineMessage(final boolean isCollect) {
        // Builds a title by chat type and a transcript of the selection in date order, one
        // "name:content" line per message. It then either collects it through combineCollect or
        // passes list, title and content to ShareActivity. Example: Ann's message followed by one
        // from the current user Bob gives Ann:hello and Bob:hi joined by a newline.
        if (map.size() > 0) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        YYUser user = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
                        // 会话类型
                        String title;
                        if (getChatType().equals("pubaccountchat")) {//公众号
                            title = user != null ? getString(R.string.im_combine_title, user.getName()) : "";
                        } else if (getChatType().equals("groupchat")) {//群聊
                            title = getString(R.string.im_combine_title, getString(R.string.im_chatgroup));
                        } else {//单聊
                            YYUser chat_user = YYIMChatManager.getInstance().queryUser(getChatGroupId());
                            String from = user != null ? user.getName() : "";
                            String to = chat_user != null ? chat_user.getName() : "";
                            title = getString(R.string.im_combine_title, from + getString(R.string.im_and) + to);
                        }
                        final List<YYMessage> list = new ArrayList<>();
                        for (YYMessage item : map.values()) {
                            item.setRes_local(TextUtils.isEmpty(item.getRes_local()) ? item.getRes_original_local() : item.getRes_local());
                            list.add(item);
                        }

                        Collections.sort(list, new Comparator<YYMessage>() {
                            @Override
                            public int compare(YYMessage o1, YYMessage o2) {
                                return o1.getDate().compareTo(o2.getDate());
                            }
                        });
                        String content = "";
                        for (YYMessage item : list) {
                            String name = "";
                            // A received message is named by its source: the system chat label,
                            // the current user's name for pub-account messages, or the sender. A
                            // sent message carries the current user's name.
                            if (item.getDirection() == YYMessage.DIRECTION_RECEIVE) {
                                if (IMHelper.isSystemChat(item.getOppoId())) {
                                    name = getString(R.string.im_system_chat);
                                } else if ("pubaccountchat".equals(item.getChat_type())) {
                                    name = user != null ? user.getName() : "";
                                } else {
                                    YYUser userTo = item.getUser();
                                    if (userTo != null) {
                                        name = userTo.getName();
                                    }
                                }
                            } else {
                                name = user != null ? user.getName() : "";
                            }
                            // A newline is added only once content already holds a line, so the
                            // transcript neither starts nor ends with one.
                            content = TextUtils.isEmpty(content) ? content : content + "\n";
                            content += name + ":" + IMMessageUtil.genChatContent(getActivity(), item.getChatContent(), "", false, 0, -1);
                        }

                        if (getActivity() != null) {
                            if (isCollect) {
                                combineCollect(title, content, list);
                            } else {
                                final String finalTitle = title;
                                final String finalContent = content;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("COMBINE_ENTITY_MARK", (Serializable) list);
                                        bundle.putSerializable("COMBINE_TITLE_MARK", finalTitle);
                                        bundle.putSerializable("COMBINE_CONTENT_MARK", finalContent);
                                        bundle.putInt("SHARE_MARK", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Used in pub-account chats: closes panels and keyboard, then flips which of the input bar and
     * the menu is visible.
     */
    private void switchInput() {
        hideExtendField();
        Util.hideInputMethod(getActivity());
        if (messageInputView.getVisibility() == View.VISIBLE) {
            messageInputView.setVisibility(View.GONE);
        } else {
            messageInputView.setVisibility(View.VISIBLE);
        }
        if (menuConatiner.getVisibility() == View.VISIBLE) {
            menuConatiner.setVisibility(View.GONE);
        } else {
            menuConatiner.setVisibility(View.VISIBLE);
        }
    }

    private void checkUrlAndSendMessage() {
        // Whitespace-only text is not sent. Otherwise the untrimmed text is sent, and clearing the
        // box lets the text watcher store an empty draft.
        String sendText = mChatEditText.getText().toString();
        if (!TextUtils.isEmpty(sendText.trim())) {
            sendTextMessage(sendText);
            mChatEditText.setText("");
            mSendBtn.setVisibility(View.GONE);
            mExtendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送分享多媒体聊天内容
     *
     * @param url          地址
     * @param icon         图标
     * @param presentation 标题
     */
    private void sendBusinessShareMessage(String url, String icon, String presentation) {
        // Sends the link as a urlMessage business entity from the current user and enterprise,
        // then clears the input the same way a text send does.
        if (checkBanned()) {
            return;
        }
        YYAppBusinessEntity entity = new YYAppBusinessEntity();
        entity.setExtend_type("urlMessage");
        entity.setUrl(url);
        entity.setIcon(icon);
        entity.setTitle(presentation);
        entity.setContent(url);
        entity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
        entity.setFrom_id("0");
        entity.setFrom_type("0");
        entity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
        YYIMChatManager.getInstance().sendBussinessMessage(getChatGroupId(), getChatType(), entity, null);
        mChatEditText.setText("");
        mSendBtn.setVisibility(View.GONE);
        mExtendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(String sendText) {
        // Single chats send plain text. Other chats send an intelligent message whose extra holds
        // the enterprise and user ids. Its mention list holds the ids of mentions whose "@Name"
        // still occurs in the text, plus the reply target's sender when replying. Example: atUser
        // mapping @Ann to 7 and @Bo to 9, with text "@Ann hi", sends the list [7].
        if (TextUtils.isEmpty(sendText.trim())) {
            return;
        } else if (checkBanned()) {
            return;
        }
        if (TextUtils.equals(getChatType(), "chat")) {
            YYIMChatManager.getInstance().sendTextMessage(getChatGroupId(), sendText, getChatType(), null);
        } else {
            JSONObject extra = new JSONObject();
            try {
                extra.put("enterpriseid", String.valueOf(UserInfoManager.getInstance().getQzId()));
                extra.put("uid", String.valueOf(UserInfoManager.getInstance().getMuserId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<String> list = new ArrayList<>();
            if (atUser.size() > 0) {
                for (String key : atUser.keySet()) {
                    if (sendText.contains(key)) {
                        list.add(atUser.get(key));
                    }
                }
                // Mentions are consumed by the send; the empty draft saved when the box is cleared
                // then carries none.
                atUser.clear();
            }
            if (mChatPresenter.getReplyYYMessage() != null) {
                list.add(mChatPresenter.getReplyYYMessage().getOppoId());
            }
            YYIMChatManager.getInstance().sendIntelligentMessage(getChatGroupId(), sendText, getChatType(), list, extra, mChatPresenter.getReplyYYMessage(), null);
            resetReply();
        }
    }

    /******************* 处理回复消息的状态 ***************************************/
    private void resetReply() {
        // Clears the reply target, and clears the hint only when it starts with the reply text, so
        // a muting hint set while banned survives.
        if (getActivity() != null) {
            mChatPresenter.setReplyYYMessage(null);
            if (mChatEditText.getHint() != null && mChatEditText.getHint().toString().startsWith(ESNBaseApplication.getContext().getString(R.string.reply))) {
                mChatEditText.setHint(null);
            }
        }
    }

    public boolean isSystemChat() {
        return "systemchat".equals(getChatType());
    }

    public String getChatGroupId() {
        // Never null: a missing id reads as "", and the lookups and draft keys use that value.
        return TextUtils.isEmpty(chatgroupId) ? "" : chatgroupId;
    }

    public String getChatGroupQzid() {
        // A -1 from JUMPHelper.getQzid falls back to the current user's enterprise id.
        int qzId = JUMPHelper.getQzid(getChatGroupId());
        return String.valueOf(qzId == -1 ? UserInfoManager.getInstance().getQzId() : qzId);
    }

    public String getChatType() {
        return TextUtils.isEmpty(chatType) ? "" : chatType;
    }

    public long getChatGroupDate() {
        return chatDate;
    }

	/**
	 * onActivityResult switches on these codes. The album picker is started with
	 * REQUEST_CODE_FOR_RECORD_VIDEO, and the REQUEST_CODE_FOR_ALBUM branch handles a work document
	 * result.
	 */
	private final static int REQUEST_CODE_FOR_RECORD_VIDEO = 1;
	private final static int REQUEST_CODE_FOR_ALBUM = 2;
	private final static int REQUEST_CODE_FOR_LOCAL_FILE = 3;
	private final static int REQUEST_CODE_FOR_FORWARD = 4;
	private final static int REQUEST_CODE_FOR_GROUP = 5;
	private final static int REQUEST_CODE_FOR_TALK_CALL = 6;
	private final static int REQUEST_CODE_FOR_RED_PACKAGE = 7;
	private final static int REQUEST_CODE_FOR_CAMERA = 8;

	/**
	 * 聊天区域的点击事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every path returns false, so the list still scrolls and the edit box and button keep
		// their own handling. Touching the list closes panels, keyboard and reply. Touching the
		// edit box opens the keyboard and closes the panels.
		if (v.getId() == R.id.chat_list) {
			hideFace();
			hideAppExtend();
			//隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(mChatEditText
							.getWindowToken(),
					0);
			resetReply();
			return false;
		} else if (v.getId() == R.id.chat_edit_text) {
			inputMethodManager.showSoftInput(mChatEditText, 0);
			hideExtendField();
			return false;
		} else if (v.getId() == R.id.chat_record_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: //手指按下
				// A press starts one recording and a one-minute timer. The timer stops the
				// recording on the UI thread, which sends it unless cancel mode is on.
				if (!isRecordStart) {
					recordText.setText(getResources().getString(
							R.string.record_move_up));
					mRecordBtn.setText(R.string.record_move_down_edit_text);
					recordStartY = event.getY();
					isRecordStart = true;
					startVoice();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							getFragmentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stopVoice();
									isRecordStart = false;
									isCancelRecord = false;
								}
							});

						}
					}, 60 * 1000);
				}
				break;

			case MotionEvent.ACTION_MOVE: //移动
				if (isRecordStart) {
					// Dragging up more than the button's height switches to cancel mode. Example:
					// a 120 px button pressed at y 60 and dragged to y -80 gives 140 > 120, so
					// cancel; moving back to y 0 gives 60, so recording again.
					float y = recordStartY - event.getY();
					if (y > v.getMeasuredHeight()) { //上下移动超出按钮范围
						recordText.setText(getResources().getString(
								R.string.record_move_down));
						mRecordCancelImg.setVisibility(View.VISIBLE);
						recordCancelText.setVisibility(View.VISIBLE);
						mRecordWave.setVisibility(View.GONE);
						recordText.setVisibility(View.GONE);
						isCancelRecord = true;
					} else {
						recordText.setText(getResources().getString(
								R.string.record_move_up));
						mRecordCancelImg.setVisibility(View.GONE);
						recordCancelText.setVisibility(View.GONE);
						mRecordWave.setVisibility(View.VISIBLE);
						recordText.setVisibility(View.VISIBLE);
						isCancelRecord = false;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: // 手指抬起，这里是直接发送
				mRecordBtn.setText(R.string.aio_press_speak_label);
				if (isRecordStart) {
					mRecordCancelImg.setVisibility(View.GONE);
					recordCancelText.setVisibility(View.GONE);
					mRecordWave.setVisibility(View.VISIBLE);
					recordText.setVisibility(View.VISIBLE);
					stopVoice();
					isRecordStart = false;
					isCancelRecord = false;
					// timer is non-null here because the same press that set isRecordStart created
					// it.
					timer.cancel();
				}
				break;

			default:
				break;
			}
			return false;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch turns a picker's result into a send. The send branches check the banned
		// state first, and several close the panels before that.
		switch (requestCode) {

		case REQUEST_CODE_FOR_FORWARD:
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.showShort(getFragmentActivity(), getString(R.string.im_forword_success));
			}
			break;
			// 录制视频
		case REQUEST_CODE_FOR_RECORD_VIDEO:
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				// Result code 1 marks a video with its path and duration; any other code is read
				// as a list of album photos with an original flag.
				if (1 == resultCode) {
					String videoPath = data.getStringExtra("EXTRA_VIDEO_PATH");
					long duraion = data.getLongExtra("EXTRA_VIDEO_DURITION", -1);
					if (!TextUtils.isEmpty(videoPath)) {
						// 发送视频消息
						YYIMChatManager.getInstance().sendMicVideoMessage(getChatGroupId(), videoPath, getChatType(), true, duraion, null);
					}
				} else {
					// 发送图片消息
					List<YYMediaItem> items = (ArrayList<YYMediaItem>) data.getSerializableExtra("ALBUM_PHOTOS");
					boolean isOriginal = data.getBooleanExtra("IS_ORIGANL", false);
					List<String> paths = new ArrayList<>();
					for (YYMediaItem item : items) {
						paths.add(item.getMediaPath());
					}
					YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), paths.toArray(new String[paths.size()]), getChatType(), isOriginal, null);

				}
			}
			break;
			// 工作文档
		case REQUEST_CODE_FOR_ALBUM:
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				// A work document is forwarded as a cloud file, by its URL together with its local
				// file.
				YYFile file = (YYFile) data.getSerializableExtra("LOCAL_WORK_DOC");
				File oldFile = new File(file.getFilePath());
				YYIMChatManager.getInstance().forwardCloudFile(getChatGroupId(),getChatType(),file.getFileUrl(),oldFile);
			}
			break;
			// 本地文件
		case REQUEST_CODE_FOR_LOCAL_FILE:
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				List<FileItem> fileItems = (List<FileItem>) data
						.getSerializableExtra("LOCAL_FILE_LIST");

				if (fileItems != null && fileItems.size() > 0) {
					// Each local file is sent as a message of its own.
					for (FileItem fileItem : fileItems) {
						YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(),fileItem.getFilePath(),getChatType());
					}
				}
				/**云文件*/
				ArrayList<DownloadItem> models = (ArrayList<DownloadItem>) data.getSerializableExtra("select_model");
				if (models != null && models.size() > 0) {
					// Only numeric fids are joined for lookup, and the leading comma is then cut.
					// Example: fids 12, x and 30 give ",12,30", then "12,30". Entries the lookup
					// maps are sent with the resolved name, size and path, and the rest with their
					// own download URL. With no numeric fid, all are sent that way without a
					// lookup.
					String fids = "";
					for(DownloadItem fileBean : models){
						fids =StringUtil.isNumber(fileBean.getFid()) ? fids+ ","+fileBean.getFid():fids;
					}
					if(StringUtil.isNotEmptyOrNull(fids)) {
						fids = fids.substring(1);
						final List<DownloadItem> files = models;
						LibraryRequestTool.getUrlByFids(fids, new LibraryCallBack<Map<String, FileModel>> (){
							@Override
							public void onSuccess( Map<String, FileModel> fileModelMap) {
								for (DownloadItem item : files) {
									if(fileModelMap != null && fileModelMap.get(item.getFid()) != null) {
										FileModel model = fileModelMap.get(item.getFid());
										//发送云文件index
										YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), model.getFilename(), model.getFileext() + "", model.getFileSize(), model.getNewfid(), model.getFilepath());
									}else{
										YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), item.getName(), item.getExt() + "", item.getSize(), "", item.getDownUrl());
									}
								}
							}

							@Override
							public void onError(HttpException e) {

							}
						});
					}else {
						for (DownloadItem item : models) {
							YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), item.getName(), item.getExt() + "", item.getSize(), "", item.getDownUrl());
						}
					}

				}
			}
			break;
		case REQUEST_CODE_FOR_GROUP:
			if (resultCode == Activity.RESULT_OK) {
				if (checkBanned()) {
					return;
				}
				IUser user = (IUser) data.getSerializableExtra("result_user_at_entity");
				StringBuilder builder = new StringBuilder(mChatEditText.getText());
				// The @ that opened the picker is already in the box, so only "Name " is inserted
				// at the caret and "@Name" is mapped to the id. Example: "hi @" with the caret at
				// 4 and Ann picked becomes "hi @Ann " with the caret at 8.
				String uName = user.getName() + " ";
				int selStart = mChatEditText.getSelectionStart();
				builder.insert(selStart, uName);
				atUser.put("@" + user.getName(), user.getId());
				mChatEditText.setText(builder);
				mChatEditText.setSelection(selStart + uName.length());
			}
			break;
		case REQUEST_CODE_FOR_TALK_CALL: // 语音电话
			if (data != null) {
				if (checkBanned()) {
					return;
				}
				// Each picked string is parsed as UserData, and only people with a mobile or
				// landline number become call members. Member type 0 is kept and any other type
				// becomes 1. The call starts when at least one qualifies, and the break then skips
				// the parcelable fallback below.
				List<String> resultsList = data
						.getStringArrayListExtra("data2");
				if (null != resultsList && resultsList.size() > 0) {
					try {
						String mobilePhone = null;
						UserData userdata = null;
						ArrayList<TalkMember> talkMembers = new ArrayList<TalkMember>();
						for (String resultst : resultsList) {

							TalkMember talkMember = new TalkMember();
							userdata = UserData.newInstance(resultst);
							mobilePhone = userdata.getMobilePhone();
							if (Util.isMobileNum(mobilePhone)
									|| Util.isTelNum(mobilePhone)) {
								talkMember.setId(userdata.getId());
								talkMember.setName(userdata.getName());
								talkMember.setAvatar(userdata
										.getAvatars()[0]);
								talkMember
										.setPhone(userdata
												.getMobilePhone());
								if (userdata.getMemberType() == 0) {
									talkMember.setMemberType(0);
								} else {
									talkMember.setMemberType(1);
								}
								talkMembers.add(talkMember);
							}
						}
						if (talkMembers.size() != 0) {
							RedirectHelper
									.startTalkCall(getActivity(), 1,
											talkMembers);
						}
					} catch (JSONException e) {
					}
					break;
				}
				// Fallback when no string list came back: a parcelable member list starts the call
				// as it is.
				ArrayList members = data
						.getParcelableArrayListExtra("members");
				if (members != null && members.size() > 0) {
					RedirectHelper.startTalkCall(getActivity(), 1, members);
				}
			}
			break;
		case REQUEST_CODE_FOR_RED_PACKAGE:
			if (data != null) {
				if (checkBanned()) {
					return;
				}
				// An id of 0, which is also the default, means no packet was made and nothing is
				// sent.
				int id = data.getIntExtra("id", 0);
				String remark = data.getStringExtra("message");
				if (id != 0) {
					YYRedPacketEntity redPacketEntity = new YYRedPacketEntity();
					redPacketEntity.setType(0);
					redPacketEntity.setFid(getChatGroupId());
					redPacketEntity.setFtype(getChatType().equals("groupchat") ? (isTeamChatGroup() ? "1" : "2") : "0");
					redPacketEntity.setFrom_type(YYRedPacketEntity.FROM_TYPE_YJS);
					redPacketEntity.setId(String.valueOf(id));
					redPacketEntity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
					redPacketEntity.setMessage(remark);
					redPacketEntity.setMember_id(String.valueOf(UserInfoManager.getInstance().getMuserId()));
					YYIMChatManager.getInstance().sendRedPacketMessage(getChatGroupId(), getChatType(), redPacketEntity);
				}
			}
			break;
		case REQUEST_CODE_FOR_CAMERA:
			if (data != null && Activity.RESULT_OK == resultCode) {
				if (checkBanned()) {
					return;
				}
				// media_type 1 is a video with its duration. Any other value sends the path as an
				// image and records it in mediaList, so tryShowRecentImage skips it.
				int type = data.getIntExtra("media_type", -1);
				String path = data.getStringExtra("media_path");
				// 1 表示视频
				if (type == 1) {
					String videoPath = data.getStringExtra("media_path");
					long duraion = data.getLongExtra("video_duration", 0);
					YYIMChatManager.getInstance().sendMicVideoMessage(getChatGroupId(), videoPath, getChatType(), true, duraion, null);
				} else {
					if (mediaList == null) {
						mediaList = new ArrayList<>();
					}
					mediaList.add(path);
					YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), new String[]{path}, getChatType(), false, null);
				}
			}
			break;
		case OPTION_ADD_LOCATION_REQUEST_CODE:{
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				String filePath = data.getStringExtra("addrstr");
				// Coordinates default to -1 and zoom to 11 when absent, and an empty thumbnail
				// path is passed.
				final double latitude = data.getDoubleExtra("latitude", -1);
				final double longitude = data.getDoubleExtra("longitude", -1);
				final int zoom = (int) (data.getFloatExtra("zoom", 11));
				String subAddress = data.getStringExtra("subAddress");
				String thumbFilePath ="";
				YYIMChatManager.getInstance().sendLocationMessage(getChatGroupId(),thumbFilePath,filePath,subAddress,latitude,longitude,zoom,getChatType());
			}
		}break;
		default:
			break;
		}
	}

	/**
	 * Shows a text share dialog on the given activity, with the target user, the message and the
	 * confirm listener.
	 */
	private void showTextConfirmDialog(IUser chatVBean, CharSequence message,
			Activity context, CustomDialog.OnCustomDialogClickListener itemsOnClick) {
		CustomDialog.ShareDialogBuild mShareDialogBuild = new CustomDialog.ShareDialogBuild(
				context);
		mShareDialogBuild.setContent(message).setPositiveButtonClickListener(
				itemsOnClick).setUser(chatVBean);
		mShareDialogBuild.createTextShare().show();
	}

	/**
	 * 后台插入 "@xxx" 字样，保存相关id
	 * 
	 * @param user
	 */
	private void addAtTextToEdit(IUser user, String symbol) {
		// Inserts symbol, name and a space at the caret and moves the caret past them; only the
		// "@" symbol registers a mention. Example: single chats pass "", so "Ann " is inserted and
		// nothing is mapped.
		StringBuilder builder = new StringBuilder(mChatEditText.getText());
		String uName = symbol + user.getName() + " ";
		int selStart = mChatEditText.getSelectionStart();
		builder.insert(selStart, uName);
		mChatEditText.setText(builder);
		mChatEditText.setSelection(selStart + uName.length());
		if (!TextUtils.isEmpty(symbol) && symbol.equals("@")) {
			atUser.put("@" + user.getName(), user.getId());
		}
	}

	/**
	 * 保存@的用户对应的id
	 * 
	 * @param name
	 * @param id
	 */
	private void addAt(String name, String id) {
		atUser.put("@" + name, id);
	}

	/**
	 * 拼接撤回消息
	 */
	private void addRevokeTextToEdit(String reMsg) {
		// Inserts the revoked text at the caret for re-editing, opens the keyboard when it is not
		// already shown and closes the panels.
		StringBuilder builder = new StringBuilder(mChatEditText.getText());
		int selStart = mChatEditText.getSelectionStart();
		builder.insert(selStart, reMsg);
		mChatEditText.setText(builder);
		mChatEditText.setSelection(selStart + reMsg.length());
		if (!mIsSoftInputShow) {
			Util.showInputMethod(getActivity());
		}
		hideExtendField();
	}

	/**
	 * 开始录音
	 */
	private void startVoice() {
		// With audio permission and no recording running, it stops playback and names a
		// random-UUID MP3 file in this chat's cache folder. It then starts a LameEncoder on that
		// path and shows the popup with its wave animation.
		String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
		if (checkPermissions(permissions)) {
			if (thread == null) {
				AudioPlayerManager.getInstance().stop();
                String cachePath = YMStorageUtil.getCachePath(64,getChatGroupId()).getPath();
                audioFilePath =  cachePath + File.separator +	UUID.randomUUID().toString() + ".mp3";
				thread = new LameEncoder(audioFilePath,8000);
				thread.start();
				mRecordProcess.setVisibility(View.VISIBLE);
				((AnimationDrawable) mRecordWave.getDrawable()).start();
			}
		}
	}

	/**
	 * 停止录音，发送消息
	 */
	private void stopVoice() {
		// With no recording, only the button text is reset. Otherwise the encoder stops and is
		// dropped, the popup hides and the clip is sent unless cancel mode is on.
		mRecordBtn.setText(R.string.aio_press_speak_label);
		if (thread != null) {
			thread.stopRecording();
			thread = null;
			mRecordProcess.setVisibility(View.GONE);
			((AnimationDrawable) mRecordWave.getDrawable()).stop();
			if (!isCancelRecord) { //没有取消
				sendAudioMessage(); //发送语音
			}
		}
	}

	/**
	 * 是否被禁言
	 * @return
	 */
	public boolean checkBanned() {
		// Send paths call this before sending; when banned it shows the muting toast and returns
		// true.
		if (mChatPresenter.isBanned()) {
			ToastUtil.showShort(getContext(), R.string.im_muting_not_send);
			return true;
		}
		return false;
	}

	/***
	 * 发送媒体信息
	 * **/
	private void sendAudioMessage() {
		// Sends the clip at audioFilePath. Error 1002 from the manager is shown as the too-short
		// toast through processResultOnUiThread; other errors show nothing.
		if (checkBanned()) {
			return;
		}
		YYIMChatManager.getInstance().sendAudioMessage(getChatGroupId(),audioFilePath,getChatType(),new YYIMCallBack() {
			@Override
			public void onSuccess(Object o) {

			}

			@Override
			public void onProgress(int i, String s) {

			}

			@Override
			public void onError(int code, String s) {
				if(code == 1002){
					processResultOnUiThread(RECORED_FAILED, getResources().getString(R.string.chat_audio_too_short));
				}
			}
		});
	}

	@Override
	public void onResendMessage(int messageId) {
		if (checkBanned()) {
			return;
		}
		YYIMChatManager.getInstance().resendMessage(messageId);
	}

	/**
	 * Shorthand with isInit false.
	 */
	public void updateChat(int count, boolean isLoadState) {
		updateChat(count, isLoadState, false);
	}

	/**
	 * Merges requests: the count becomes the largest asked for since a refresh last covered them.
	 * Example: with the last start at 1000 ms, a call at 1200 ms is deferred 300 ms. At 1700 ms,
	 * with that refresh still running, it is deferred 500 ms. At 6100 ms it starts even though one
	 * is marked running, because 5000 ms have passed.
	 */
	public void updateChat(int count, boolean isLoadState, boolean isInit) {
		synchronized (mDelayRefreshRunnable) {
			count = mAskedCount = Math.max(count, mAskedCount);
			long delayTime = mLastRefreshBeginTime + 500 - System.currentTimeMillis();
			long forceRefreshTime = mLastRefreshBeginTime + 5000 - System.currentTimeMillis();
			if (delayTime > 0) {
				setRefresh(count, isLoadState, isInit, delayTime);
				return;
			} else if (mIsRefreshing && forceRefreshTime > 0) {
				setRefresh(count, isLoadState, isInit, 500);
				return;
			}
			// Only this path starts a refresh directly. The start time and running flag are set
			// inside the lock, so concurrent callers see them before deciding to defer. A deferred
			// refresh still waiting is dropped: this one asks for its rows (mAskedCount), while it
			// would run later with its older count, after this one's end has cleared mAskedCount.
			ESNBaseApplication.getMainHandler().removeCallbacks(mDelayRefreshRunnable);
			mLastRefreshBeginTime = System.currentTimeMillis();
			mIsRefreshing = true;
		}
		// Each run gets its own runnable with copied arguments, so later calls cannot change a
		// load in progress.
		RefreshRunnable runnable = new RefreshRunnable();
		runnable.count = count;
		runnable.isLoadState = isLoadState;
		runnable.isInit = isInit;
		CommonThreadPoolExecutor.getInstance().execute(runnable);
	}

	/**
	 * All deferred requests share one runnable. Removing it first keeps at most one pending
	 * refresh, and the latest flags overwrite earlier ones (updateChat hands it the largest count
	 * asked for since). Callers hold the lock on
	 * mDelayRefreshRunnable while calling this.
	 */
	private void setRefresh(int count, boolean isLoadState, boolean isInit, long delayTime) {
		ESNBaseApplication.getMainHandler().removeCallbacks(mDelayRefreshRunnable);
		mDelayRefreshRunnable.count = count;
		mDelayRefreshRunnable.isLoadState = isLoadState;
		mDelayRefreshRunnable.isInit = isInit;
		ESNBaseApplication.getMainHandler().postDelayed(mDelayRefreshRunnable, delayTime);
	}

	private void checkChatVersion(long version) {
		// Passes the given version to MessageHandler.checkChatVersion. Progress shows a dialog;
		// success dismisses it and reloads with the current real count; an error only dismisses
		// it.
		MessageHandler.getInstance().checkChatVersion(getChatGroupId(), getChatType(), version, new YYIMSimpleCallBack<YYMessageHistroy>() {
			@Override
			public void onProgress(int total, String message) {
				super.onProgress(total, message);
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == getActivity()) {
							return;
						}
						((MFragmentActivity) getActivity()).showProgressDialog("");
					}
				});

			}

			@Override
			public void onSuccess(YYMessageHistroy histroy) {
				super.onSuccess(histroy);
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != getActivity()) {
							((MFragmentActivity) getActivity()).dismissProgressDialog();
						}
						int realMsgCount = getRealMsgCount();
						updateChat(realMsgCount, false);
					}
				});

			}

			@Override
			public void onError(int code, String reason) {
				super.onError(code, reason);
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == getActivity()) {
							return;
						}
						((MFragmentActivity) getActivity()).dismissProgressDialog();
					}
				});
			}
		});
	}

    public void loadMessageState(List<YYMessage> messages) {
        // Only the notify_app chat does anything here. Pending (state 0) calendar-share and
        // schedule invites are gathered with their sender ids and pids, and each kind is looked up
        // in one batch call. A message without source data or with a non-numeric sender falls into
        // the catch and is skipped.
        if (getChatGroupId().equals("notify_app")) {// 这里要获取一下通知消息的状态。
            List<Integer> calendarInviteFrom = new ArrayList<Integer>();
            List<String> calendarInviteMessages = new ArrayList<String>();
            List<Integer> scheduleInviteFrom = new ArrayList<Integer>();
            List<String> scheduleInviteMessages = new ArrayList<String>();
            for (YYMessage m : messages) {
                try {
                    ESNSrcData fromData = m.getChatContent().getEsnSrcData();
                    if (ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(fromData.getType_detail()) && m.getPendingeState() == 0) {
                        calendarInviteFrom.add(Integer.valueOf(fromData.getFrom_id()));
                        calendarInviteMessages.add(m.getPid());
                    } else if (ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(fromData.getType_detail()) && m.getPendingeState() == 0) {
                        scheduleInviteFrom.add(Integer.valueOf(fromData.getFrom_id()));
                        scheduleInviteMessages.add(m.getPid());
                    }

                } catch (Exception e) {
                    continue;
                }
            }
            if (calendarInviteFrom.size() > 0) {
                ESNApiHandler.getInstacne().getPendingCalendarShareInvite(calendarInviteMessages, UserInfoManager.getInstance().getAccessToken(), calendarInviteFrom, null);
            }
            if (scheduleInviteFrom.size() > 0) {
                ESNApiHandler.getInstacne().getPendingScheduleInvite(scheduleInviteMessages, UserInfoManager.getInstance().getAccessToken(), scheduleInviteFrom, YYIMSessionManager.getInstance().getUserId(), null);
            }
        }
    }

    /**
     * This loads the page at date and replaces the adapter data through LOCATION_MESSAGE, with no
     * check for the target pid.
     */
    private void locationChat(final long date) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<YYMessage> historyMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), date);
                processSpecialFollow(historyMessage);
                processResultOnUiThread(LOCATION_MESSAGE, tryAddMessageMark(historyMessage));
            }
        });
    }

    /**
     * mNavPid and mShowPrompt are set before any loading, because tryAddMessageMark reads them. A
     * target already in the adapter is scrolled to at headers + index. Otherwise the page at date
     * is loaded off the UI thread and, if it contains the pid, replaces the list shown from the
     * top with transcript mode off; NORMAL returns 500 ms later. anim flashes the target row.
     */
    private void navigateToMessage(final String pid, final long date, boolean show, boolean anim) {
        mNavPid = pid;
        mShowPrompt = show;
        InputMethodUtil.hideInputMethod(getActivity());
        resetReply();
        int index = getIndex(adapter.getChatList(), pid);
        if (index >= 0) {
            int position = messageListView.getRefreshableView().getHeaderViewsCount() + index;
            messageListView.getRefreshableView().setSelection(position);
            if (anim) {
                startMsgAnimDelay(index, 200L);
            }
        } else {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    isLoadingMessage = true;
                    List<YYMessage> historyMessage = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), date);
                    if (historyMessage == null || historyMessage.size() <= 0) {
                        resetLoadState();
                        return;
                    }
                    // A page without the pid leaves the list as it was and only resets the load
                    // state.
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
                            messageListView.getRefreshableView().setSelection(0);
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
     * Linear search by pid that skips null rows; it returns -1 for a null list, an empty pid or no
     * match.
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
        // Ends a navigation load that found nothing, and gives transcript mode back to NORMAL.
        isLoadingMessage = false;
        if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
            messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private void processSpecialFollow(List<YYMessage> messages) {
        // Group and other non-single chats mark messages from followed members; single-chat
        // messages are left unmarked.
        if (!TextUtils.equals(getChatType(), "chat")) {
            List<String> specialMembers = IMHelper.getSpecialMembers();
            for (YYMessage message : messages) {
                IMHelper.appendMessageSpecial(message, specialMembers);
            }
        }
    }

    private List<YYMessage> tryAddMessageMark(List<YYMessage> list) {
        // When a prompt is wanted, inserts a CONTENT_PROMPT row just before the target, dated one
        // less than it, and changes the list in place. Example: a target at index 4 moves to 5 and
        // the prompt takes 4. getRealMsgCount subtracts this row again.
        if (shouldShowPrompt()) {
            for (int i = 0, size = list.size(); i < size; i++) {
                YYMessage message = list.get(i);
                if (message.getPid().equals(mNavPid)) {
                    YYMessage callMessage = new YYMessage();
                    YYMessageContent callContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                    String callText = YYMessageContent.parseContent(callContent);
                    long chatDate = message.getDate() - 1;
                    callMessage.initChatGroupMemberAddedMessage(callText, getChatGroupId(), "", 1, chatDate);
                    list.add(i, callMessage);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void onRecognize(String text) {
        // Recognized text is inserted at the caret through EditTextUtil unless the user is banned.
        if (checkBanned()) {
            return;
        }
        EditTextUtil.insertExpressionText(getFragmentActivity(), mChatEditText, text);
    }

    @Override
    public void onAtMember(IUser user) {
        // Group chats insert an @mention and single chats only the name; other chat types ignore
        // the call.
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
        // The whole list is passed so the player can find the row for pid.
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
        return !TextUtils.isEmpty(AudioPlayerManager.getInstance().getCurPid())
                && AudioPlayerManager.getInstance().getCurPid().equals(pid);
    }

    /**
     * Action 1 sets multi-select from the event's Boolean, clears the selection and updates the
     * panel, the rows and the top bar.
     */
    public void onEventMainThread(ImEvent event) {
        if (event != null) {
            if (event.getAction() == 1) {
                isShowMoreOp = (Boolean) event.getData();
                if (map != null) {
                    map.clear();
                }
                switchMoreOp();
            }
        }
    }

    /**
     * Type 1 reloads the shown count, or 15 when nothing is shown, so followed-member marks are
     * applied again.
     */
    public void onEventMainThread(SpecialFollowEvent event) {
        if (event != null) {
            if (event.getType() == 1) {
                int c = getRealMsgCount();
                updateChat(c <= 0 ? 15 : c, false);
            }
        }
    }

    /**
     * Shows or hides the multi-select panel, updates its buttons, redraws the rows for their check
     * state and refreshes the host's top bar.
     */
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
        // Leaves record mode, empties the box and shows "reply@Name" as the hint. The target stays
        // in the presenter and the keyboard opens. sendTextMessage then sends the next text as a
        // reply, with the sender mentioned.
        if (mIsRecordAudioShow) {
            hideRecored();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.reply)).append("@").append(message.getUser() != null ? message.getUser().getName() : "");
        mChatEditText.setText("");
        mChatEditText.setHint(sb.toString());
        mChatEditText.requestFocus();
        mChatPresenter.setReplyYYMessage(message);
        InputMethodUtil.showInputMethod(getContext());
    }

    @Override
    public void onNavReply(YYReplyMessage replyMessage) {
        // With the keyboard up, a tap only hides it; otherwise it navigates to the quoted message
        // and flashes it.
        if (mIsSoftInputShow) {
            InputMethodUtil.hideInputMethod(getActivity());
        } else {
            navigateToMessage(replyMessage.getId(), replyMessage.getDate(), false, true);
        }
    }

    /**
     * Registration runs on a worker thread; EventBus delivers the events handled by the
     * onEventMainThread methods on the main thread.
     */
    private void registerEventBus() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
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
        // Ignored outside multi-select. Checking stores the message under its pid and unchecking
        // removes it, then the buttons and rows refresh.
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

    /**
     * Combine, collect and save become active with at least one selection; while multi-select is
     * on, the input panels are also closed.
     */
    private void switchMoreBtnState() {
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
        if (isShowMoreOp()) {
            hideExtendField();
        }
    }

    @Override
    public boolean isMoreSelected(YYMessage message) {
        return map != null && map.get(message.getPid()) != null;
    }

    /**
     * Linear scan of the adapter rows for the message's pid.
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
     * RECORED_FAILED and CREATE_MULTI_CALL_FAILED show a toast, MSGWHAT_MESSAGE_ADD appends one
     * message, MSGWHAT_MESSAGE_UPDATE replaces the list while keeping the bottom in view, and
     * LOCATION_MESSAGE replaces the list as is. Other codes do nothing.
     */
    private void processResultOnUiThread(final int what, final Object data) {
        this.getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (what) {
                    case RECORED_FAILED:
                        ToastUtil.showLong(getFragmentActivity(), data.toString());
                        break;
                    case MSGWHAT_MESSAGE_ADD:
                        // A message already present by pid is not added twice.
                        if (!checkDupMessage((YYMessage) data)) {
                            YYMessage yyMessage = (YYMessage) data;
                            if (!TextUtils.equals(getChatType(), "chat")) {
                                IMHelper.appendMessageSpecial(yyMessage, IMHelper.getSpecialMembers());
                            }
                            adapter.addToData(yyMessage);
                            // When transcript mode is not yet NORMAL, it is set to NORMAL and the
                            // list jumps to the end if the last row is out of view. In NORMAL
                            // mode, a jump happens only when the first and last visible positions
                            // coincide.
                            if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                                messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                if (messageListView.getRefreshableView().getLastVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount()) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }
                            } else {
                                if (messageListView.getRefreshableView().getFirstVisiblePosition() == messageListView.getRefreshableView().getLastVisiblePosition()) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }
                            }
                        }
                        break;
                    case MSGWHAT_MESSAGE_UPDATE:
                        List<YYMessage> list = (List<YYMessage>) data;
                        if (list != null && list.size() > 0) {
                            // Whether the last row was visible before the update, footers
                            // excluded; if it was, the list is kept at the bottom afterwards.
                            // Example: 31 rows, no footer and last visible position 30 give 31 >=
                            // 31.
                            boolean count = messageListView.getRefreshableView().getLastVisiblePosition() +
                                    1 >= messageListView.getRefreshableView().getCount() - messageListView.getRefreshableView().getFooterViewsCount();
                            adapter.updateData(list);
                            if (messageListView.getRefreshableView().getTranscriptMode() != ListView.TRANSCRIPT_MODE_NORMAL) {
                                messageListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                // No jump for a chat opened at a date, so the located page is not
                                // pulled to the bottom.
                                if (messageListView.getRefreshableView().getLastVisiblePosition() - messageListView.getRefreshableView().getHeaderViewsCount() < adapter.getCount() && getChatGroupDate() <= 0) {
                                    messageListView.getRefreshableView().setSelection(adapter.getCount());
                                }

                            }
                            if (count) {
                                messageListView.getRefreshableView().setSelection(adapter.getCount() - 1);
                            }
                        }
                        break;
                    case CREATE_MULTI_CALL_FAILED:
                        ToastUtil.showLong(getFragmentActivity(), data.toString());
                        break;
                    case LOCATION_MESSAGE:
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

    /**
     * Finds the target row by the tag BaseMessageRow gives mNavPid and fades it from opaque to
     * clear over one second, then 4 more times. On API 21 and up it uses a hardware layer while
     * running and switches to software at the end.
     */
    private void startMsgAnim(int index) {
        final View view = messageListView.findViewWithTag(BaseMessageRow.getNavTag(mNavPid));
        if (view != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            animation.setRepeatCount(4);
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
        // Example: 16 adapter rows that include a prompt row give 15 real messages.
        return !shouldShowPrompt() ? adapter.getCount() : adapter.getCount() - 1;
    }

    /**
     * 加载历史消息
     */
    private void loadHistoryMessage() {
        // Used on a first load with an empty store. It asks the server for history, then reads the
        // newest 15 from the store and replaces the list. It then looks up invite states, ends the
        // refreshing header that RefreshRunnable showed and selects the last row. An error only
        // ends the header and the loading flag.
        isLoadingMessage = true;
        int historySize = 15;
        YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(), getChatType(), 0L, -1L, 0, historySize, new YYIMCallBack<List<YYMessage>>() {
            @Override
            public void onSuccess(List<YYMessage> messages) {
                final List<YYMessage> localHistoryMessage;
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
                        if (isFirstShowMessageLoadView) {
                            messageListView.onRefreshComplete();
                            isFirstShowMessageLoadView = false;
                        }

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
                        isLoadingMessage = false;
                    }
                });
            }
        });
    }

    /**
     * 更新聊天内容
     */
    private class RefreshRunnable implements Runnable {

        private int count;

        private boolean isLoadState;

        private boolean isInit;

        /**
         * Loads the newest count rows for the chat, or for its app type, off the UI thread. A
         * group chat missing from the local store is not loaded, and the refresh just ends.
         * Otherwise the rows get state lookups when asked for, special-follow marks and the prompt
         * row, then go to the UI through MSGWHAT_MESSAGE_UPDATE.
         */
        @Override
        public void run() {
            List<YYMessage> messages;

            if (!getChatType().equals("groupchat") || YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) != null) {
                if (TextUtils.isEmpty(appType)) {
                    messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), 0, count);
                } else {
                    messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(), getChatType(), appType, 0, count);
                }

                // With no local messages on the first load, the spinner is shown and history is
                // fetched instead, and the run ends here (no longer refreshing, having shown no rows)
                // without the steps below.
                if (isFirstLoadMessage && messages.size() <= 0) {
                    if (getActivity() != null) {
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
                    endRefresh(0);
                    return;
                }

                if (isFirstLoadMessage) {//第一次创建聊天对话框需要检查请求新消息
                    // Only the first load that finds stored rows checks the version, passing the
                    // newest session version among them.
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
                processResultOnUiThread(MSGWHAT_MESSAGE_UPDATE, copyMsgList);

                if (isInit) {
                }

                // The flag is guarded by the same object as the delayed refresh, and is cleared
                // on the UI thread once the results are shown there.
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endRefresh(count);
                    }
                });
            } else {
                endRefresh(0);
            }
        }
    }

    /** A refresh that showed count rows ends: no longer refreshing, and no rows asked for beyond those it showed. */
    private void endRefresh(int count) {
        synchronized (mDelayRefreshRunnable) {
            mIsRefreshing = false;
            // Example: with 20 rows asked for, a refresh showing 18 ends and 20 stays, so the next
            // reload asks for 20; a refresh showing 20 resets the count to 0.
            if (mAskedCount <= count) {
                mAskedCount = 0;
            }
        }
    }

    /**
     * 监听消息增加、修改、删除，更新聊天界面
     */
    private class ChatReceiver extends BroadcastReceiver {
        /**
         * Broadcasts registered without a handler arrive on the main thread. Most actions reload
         * through updateChat with count, or with 15 when nothing is shown, so bursts of broadcasts
         * merge there.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // rows shown, or asked for by a refresh not yet shown
            int count = Math.max(getRealMsgCount(), mAskedCount);

            //数据库更新
            if (YYIMDBNotifier.MESSAGE_UPDATE.equals(intent.getAction())
                    || YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {
                if (!isLoadingMessage) {
                    updateChat(count > 0 ? count : 15, false);
                }
            }
            //数据库更新，消息添加
            else if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction())) {
                // The message travels under this chat's id as the extra key, so a broadcast for
                // another chat has none here and is ignored.
                Serializable msg = intent.getSerializableExtra(getChatGroupId());
                if (msg != null) {
                    //自己发的消息，列表触底
                    if (((YYMessage) msg).getDirection().equals(YYMessage.DIRECTION_SEND)) {
                        // A message sent by the user scrolls the list to the bottom before the
                        // reload.
                        messageListView.getRefreshableView().setSelection(adapter.getCount());
                    }
                    // One more row than now, for the new message. count is never negative, because
                    // mAskedCount never is. Example: 15 shown gives 16.
                    updateChat(count >= 0 ? count + 1 : 15, false);
                    mChatPresenter.checkBannedState();//检查自己是否被禁言
                }
            }
            //服务端回复发送消息状态
            else if (YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE.equals(intent.getAction())) {
                // Pending-state changes of a single message reload with state lookups; batch
                // changes reload without them.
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
                // Reached in a group chat for any MUC state change, and for MEMBER_ADD only when
                // its extra names this group, because && binds tighter than || in the test above.
                updateChat(count > 0 ? count : 15, true);
            }
            //删除群成员
            else if (getChatType().equals("groupchat")
                    && YYIMDBNotifier.MEMBER_DEL.equals(intent.getAction()) && getChatGroupId().equals(intent.getStringExtra(YYIMDBNotifier.MEMBER_DEL))) {
                tryRefreshMucReadState(true);//触发刷新已读用户列表
            }
        }
    }
}
