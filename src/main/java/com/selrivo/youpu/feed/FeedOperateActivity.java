/*
 * Lets a user compose a post or reply (text with @mentions, #topics#, expressions, images, video,
 * voice, files, a location and a target group) on one screen whose layout and send path depend on
 * the integer mode read from the launching intent. init reads the mode-specific extras, initViews
 * shapes the layout for that mode and then restores a stored draft or an incoming share, and the
 * shared click listener turns the send tap into request parameters. Most modes hand the post to
 * the background job queue after writing a local placeholder row, while mode 19 uploads its
 * attachments itself and returns them as a JSON result. A Timer posts to mHandler every 15 seconds
 * so saveDraft runs on the UI thread, and VoiceHandler drives voice recording through numbered
 * messages. mMode, selectedUsers, qunzuInfo, quanziList, location and the editor's attachment
 * lists are shared by these paths and are read again at send time.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.JobManager;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.attachment.jsbridge.model.H5File;
import com.selrivo.youpu.chat.HotTopicSelectActivity;
import com.selrivo.youpu.check.ExpressionParser;
import com.selrivo.youpu.contacts.ContactsQunzuSelectActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.contacts.ContactsSpaceSelectActivity;
import com.selrivo.youpu.feed.type.TypeSelectActivity;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.selrivo.youpu.map.MapChooseActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.ExpressPagerAdapter;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.attachment.PreviewImageActivity;
import com.galnovex.chaoke.base.esn.attachment.adapter.OnAttachmentDeleteListener;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.data.GPSData;
import com.galnovex.chaoke.base.esn.data.ISelectGroup;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostFeedOrMemailJob;
import com.galnovex.chaoke.base.esn.jobs.PostScheduleJob;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.VoicePanelListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ISelectFilter;
import com.galnovex.chaoke.base.esn.manager.ISelectProcesser;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.SendMsgThread;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.UrlDocmentParseUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.galnovex.chaoke.base.esn.view.ExpressContainerView;
import com.galnovex.chaoke.base.esn.view.MoreOptionContainerView;
import com.galnovex.chaoke.base.esn.view.MyScrollView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.FvExtData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.activity.CameraRecordActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for expression picks, async request results, speech recognition, editor
 * content changes (@ and # handling) and the tools pager, so each of those views calls straight
 * back into this activity.
 */
public class FeedOperateActivity extends MFragmentActivity2 implements ExpressPagerAdapter.OnExpressionSelectListener,
		MAsyncTask.OnTaskListener, VoiceRecognize.VoiceRecognizeListener, EditWithAttachmentView.OnContentChangeWatcher,
		ToolsPagerView.ToolsPagerClickListener {

	private final static String TAG = FeedOperateActivity.class.getSimpleName();

	private FileModel shareFileModel;// 分享的文件
	private Context mContext;
	private EditWithAttachmentView mContentEditView;
	private TextView mPositionTv;// 位置
	private TextView mQunzuTv;// 群组信息
	private ImageView groupIndicatorIv;
	private List<String> topics;
	private ExpressContainerView expressContainerView;
	private MoreOptionContainerView moreOptionContainerView;
	private VoicePanelView voicePanelView;// 录音面板
	private VoicePanelListener voicePanelListener;
	private String address;//地址
	/**
	 * Filled only in mode 8 from the KEY_SHARE_INFO string array; index 0 is the title, 1 the
	 * image URL, 2 the link (used by createJob), 3 the recomid param and draft id, 4 the classid
	 * param.
	 */
	private String[] shareInfoArray;
	private RedPacketInfo redPacketInfo;
	private Handler voiceHandler;
	private String topicTitle;
	private JobManager jobManager;// 任务管理器
	private ImageView voiceIv;
	private ImageView galleryIv;
	private ImageView expressionIv;
	private ImageView attachmentIv;
	private VoiceRecognize voiceRecognize;
	private File tmpFile;

	/**
	 * Raw KEY_SHARE_INFO string in modes 5, 6, 7, 13, 17 and 18; createJob and getDraftKey parse
	 * it with Integer.valueOf for every one of them except 7, so those callers need it to hold a
	 * number.
	 */
	String shareInfo;

	private ToolsPagerView toolsPagerView;
	private boolean isOriginal;
	private AntiFastClickListener clickListener;
	private String shareText;
	/**
	 * Process-wide selection broker; this screen registers selectListener with it in
	 * initSelectWatcher and unregisters it in onDestroy.
	 */
	private ContactSelectManager selectManager;
	/**
	 * Set by processAt to a fresh timestamp only for broadcast-style @ selection and cleared to
	 * null otherwise; REQUEST_AT results are taken from the intent only while it is empty.
	 */
	private String selectInputId;
	private SelectWatcher selectListener;
	/**
	 * Millisecond timestamp string created once per screen in initSelectWatcher and passed to
	 * startSelect so selection results can be routed back to this screen's watcher.
	 */
	private String sessionId;
	private TextView countIndicatorTv;
	private TypeModel feedType;// 类型
	private TextView mTypeTv;
	/**
	 * Space the post goes to; defaults to the user's current qz id, and only when the two are
	 * equal does send record a DraftInfo row and createJob insert the local feed row.
	 */
	private int crossSpaceId;
	private String sendContent;
	/**
	 * Shared between the upload worker threads and the main-thread callbacks; once a callback sets
	 * it, every group's remaining uploads are skipped.
	 */
	private boolean isUploadFailed;

	/**
	 * Read from the intent only in mode 4 and used there as the fid param, the reply's fid and the
	 * draft id.
	 */
	int feedId;

	private FeedData feedData;
	/**
	 * Reply target id from the "rid" extra; -1 means none, which decides both the hint text and
	 * whether a rid param and prid are added.
	 */
	private int replyIdValue;
	private String targetName;
	private Location location;
	private String groupInfo;
	/**
	 * Set of circles chosen on the group picker; REQUEST_GROUP_SELECT keeps it and qunzuInfo
	 * mutually exclusive, and send joins their ids into the travel param.
	 */
	private List<Quanzi> quanziList;
	/**
	 * Origin of a shared file in mode 1; value 4 hides the toolbar, skips the local feed insert
	 * and adds dataType/dataObjectId at send, while value 2 sends the file's cid as gid.
	 */
	private int fromType;

	// request adapter
	private final int REQUEST_CODE_FIRST = 4369;
	private final int REQUEST_CODE_SECOND = 4370;
	/**
	 * Request codes passed to startActivityForResult and matched by value in onActivityResult, so
	 * they have to stay distinct from the other codes handled there (1, 291, 4384 and the view and
	 * listener constants).
	 */
	private final int REQUEST_TOPIC = 4371;
	private final int REQUEST_AT = 4372;
	private final int REQUEST_GROUP_SELECT = 4373;// 选择群组
	private final int REQUEST_ATTACHMENT = 4374;
	private final int REQUEST_LOCATION = 4375;// location
	// request adapter end

	private int mMode = 1;

	/**
	 * True while a stopped recording waits in the panel for play or send; message 9 then only tags
	 * the buttons instead of adding the voice, and resetRecordState leaves the panel state
	 * untouched.
	 */
	private boolean isVoicePanelPending = false;// 录音面板待定

	/**
	 * Set by message 23 so that the file reported by the following message 9 is deleted instead of
	 * attached.
	 */
	private boolean isVoiceCancel = false;

	/**
	 * Milliseconds used as both the first delay and the period of mTimer, so a draft is written 15
	 * s after opening and every 15 s after that.
	 */
	private int autoSaveInterval = 15000;// 自动保存间隔

	// 当前模式是否可以选择群组
	private boolean modeCanSelectGroup = true;

	private QunzuData qunzuInfo = null;// 当前群

	// 选中的@用户列表
	private Map<String, String> selectedUsers = new HashMap<>();

	/**
	 * Recording duration in seconds keyed by the file's name, written when message 9 reports a
	 * finished file and read by message 32 when a pending recording is sent.
	 */
	private HashMap<String, Integer> voiceTimes = new HashMap<>();

	/**
	 * Path of a captured photo; it is saved and restored with the instance state and checked
	 * before handling the capture result and the code 16 permission grant.
	 */
	private String photoPath = null;

	/**
	 * The shared link in a text share: taken from the share_url extra or cut out of the shared
	 * text, then sent as the url param and fetched for page metadata.
	 */
	private String shareUrl = "";

	private String shareTitle = "";

	private String shareImageUrl = "";

	/**
	 * 标记是否应该保存草稿
	 */
	private boolean isShouldSaveDraft = true;

	/**
	 * 定时保存定时器
	 */
	Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so saveDraft reads the editor on the UI
		// thread even though the trigger comes from the Timer's own thread.
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				FeedOperateActivity.this.saveDraft();
			}
			super.handleMessage(message);
		}
	};
	/**
	 * Cancelled on send, so a later tick cannot write a new draft after the draft row was deleted,
	 * and again in onDestroy.
	 */
	Timer mTimer = new Timer();
	/**
	 * Runs on the Timer's background thread and only posts message 1; any exception from posting
	 * is printed and the schedule keeps running.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				FeedOperateActivity.this.mHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Lets onWindowFocusChanged scroll the editor to the bottom only after the first focus gain.
	 */
	private boolean isFirstFocus = true;

	/**
	 * Successful uploads counted across every attachment group of one mode 19 send; the result is
	 * returned once it equals the editor's total attachment count.
	 */
	private int uploadedCount = 0;

	/**
	 * Finds the editor and builds the click listener before parsing extras, because the mode 8 and
	 * 9 branches call into the editor and initViews attaches clickListener to many views.
	 */
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.activity_feed_operator);
		mContext = this;
		voiceHandler = new VoiceHandler(this);
		// A missing KEY_VIEW_MODE extra gives mode 1; every later branch in this class keys off
		// this value.
		mMode = getIntent().getIntExtra("KEY_VIEW_MODE", 1);
		feedType = (TypeModel) getIntent().getSerializableExtra("typeModel");
		replyIdValue = getIntent().getIntExtra("rid", -1);
		crossSpaceId = getIntent().getIntExtra("crossSpaceId", UserInfoManager.getInstance().getQzId());
		targetName = getIntent().getStringExtra("rname");
		countIndicatorTv = (TextView) findViewById(R.id.text_num_indicator);
		mContentEditView = (EditWithAttachmentView) findViewById(R.id.content_with_attachment);
		initClickListener();
		try {
			if (mMode == 4) {
				feedId = getIntent().getIntExtra("feed_id", -1);
			}
			// Modes 7, 5, 6, 13, 17 and 18 only keep the KEY_SHARE_INFO string, modes 2 and 3
			// parse it as a feed, mode 4 only reads feed_id above, and modes 1, 8, 9 and 10 read
			// their own extras.
			if (mMode == 7) {
				this.shareInfo = getIntent().getStringExtra("KEY_SHARE_INFO");
			} else if (mMode != 5 && mMode != 6 && mMode != 13 && mMode != 17 && mMode != 18) {
				if (mMode != 3 && mMode != 2) {
					if (mMode == 1) {
						groupInfo = getIntent().getStringExtra("group_info");
						topicTitle = getIntent().getStringExtra("extra_topic_title");
						// group_info is a JSON string parsed by QunzuData.newInstance; a
						// JSONException lands in the catch below and skips the rest of the extras
						// for this mode.
						if (groupInfo != null) {
							qunzuInfo = QunzuData.newInstance(getIntent().getStringExtra("group_info"));
						}
						// A topic passed in is remembered here and written into the editor as
						// "#title# " by initViews; it also turns off draft loading and saving for
						// this screen.
						if (!TextUtils.isEmpty(topicTitle)) {
							if (topics == null) {
								topics = new ArrayList<>();
							}
							topics.add(topicTitle);
						}
						fromType = getIntent().getIntExtra("from_type", 0);
						shareFileModel = (FileModel) getIntent().getSerializableExtra("file_model");
					} else if (mMode == 8) {
						mContentEditView.setShareInfoVisiable(View.VISIBLE);
						shareInfoArray = getIntent().getStringArrayExtra("KEY_SHARE_INFO");
					} else if (mMode == 9) {
						mContentEditView.setShareInfoVisiable(View.VISIBLE);
						String packetJson = getIntent().getStringExtra("KEY_SHARE_INFO");
						if (!TextUtils.isEmpty(packetJson)) {
							redPacketInfo = GsonUtils.toObject(packetJson, RedPacketInfo.class);
						}
					} else if (mMode == 10) {
						findViewById(R.id.btn_gal).setVisibility(View.GONE);
						findViewById(R.id.btn_camera).setVisibility(View.GONE);
						String packetJson = getIntent().getStringExtra("KEY_SHARE_INFO");
						if (!TextUtils.isEmpty(packetJson)) {
							redPacketInfo = GsonUtils.toObject(packetJson, RedPacketInfo.class);
						}
					}
				} else {
					// KEY_SHARE_INFO holds the target feed as JSON; a feed group with gid > 0
					// becomes qunzuInfo, with the public flag mapped to 1 or 0.
					feedData = GsonUtils.toObject(getIntent().getStringExtra("KEY_SHARE_INFO"), FeedData.class);
					if (feedData != null && feedData.getGid() > 0) {
						qunzuInfo = QunzuData.newInstance(feedData.getGid(), feedData.getGname(), null,
								feedData.getGpub() ? 1 : 0);
					}
				}
			} else {
				this.shareInfo = getIntent().getStringExtra("KEY_SHARE_INFO");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must follow the extra parsing because it reads qunzuInfo, topics, shareFileModel,
		// feedData and redPacketInfo to decide the layout and then restores the draft.
		initViews();
		// Starts autosave; with autoSaveInterval 15000 the first draft write happens 15 s after
		// opening and then every 15 s until the timer is cancelled.
		mTimer.schedule(this.mTimerTask, autoSaveInterval, autoSaveInterval);
		jobManager = JobManagerWrapper.getInstance().getJobManager();
		initSelectWatcher();
		final View rootView = findViewById(R.id.ll_feed_root);
		// Treats a gap of more than 100 px between the window's root view height and this layout's
		// height as the soft keyboard being shown; for example 1920 − 1100 = 820 hides the
		// keyboard whenever the voice, more-option or expression panel is visible.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 软键盘弹出时面板仍然显示则收起键盘
				if (rootView.getRootView().getHeight() - rootView.getHeight() > 100
						&& (FeedOperateActivity.this.voicePanelView.getVisibility() == View.VISIBLE
						|| FeedOperateActivity.this.moreOptionContainerView.getVisibility() == View.VISIBLE
						|| FeedOperateActivity.this.expressContainerView.getVisibility() == View.VISIBLE)) {
					FeedOperateActivity.this.hideKeyboard();
				}
			}
		});
	}

	/**
	 * Registers a watcher with the selection manager under sessionId; processAt later starts a
	 * selection tagged with selectInputId, and chosen users or groups come back through the
	 * processor here rather than through onActivityResult.
	 */
	private void initSelectWatcher() {
		sessionId = String.valueOf(System.currentTimeMillis());
		selectManager = ContactSelectManager.getInstance();
		selectListener = SelectWatcher.newInstance(sessionId);
		selectListener.setFilter(new ISelectFilter() {
			@Override
			public boolean filt(String inputId, String watcherId) {
				return FeedOperateActivity.this.sessionId == watcherId;
			}
		});
		selectListener.setProcesser(new ISelectProcesser() {
			@Override
			public void process(ISelectUser user, boolean selected, String inputId) {
				// Results from any selection other than the latest one started by processAt are
				// dropped, because each start replaces selectInputId.
				if (inputId.equals(FeedOperateActivity.this.selectInputId)) {
					String content = FeedOperateActivity.this.mContentEditView.getContent().toString();
					if (user.getType() == ISelectUser.MType.USER) {
						// Spaces are stripped so the name stays one token after @ and matches the
						// key later used by atToStrWithMemberId; a second pick with the same name
						// overwrites the stored id.
						String name = user.getName().replaceAll(" ", "");
						FeedOperateActivity.this.selectedUsers.put(name, user.getId());
						FeedOperateActivity.this.mContentEditView.insertTextInEditor("@" + name + " ");
					} else {
						ISelectGroup group = (ISelectGroup) user;
						String name = group.getName().replaceAll(" ", "");
						// Each group type is limited to five: entries whose id carries that type's
						// prefix and whose @name is still in the text are counted, so five live
						// ones reject a sixth with a toast and no insert, while names deleted from
						// the text no longer count.
						Set<Map.Entry<String, String>> entrySet = FeedOperateActivity.this.selectedUsers.entrySet();
						// 每类群组最多@5个
						switch (group.getGroupType()) {
							case TYPE_GROUP:
								{
									int count = 0;
									for (Map.Entry<String, String> entry : entrySet) {
										if (content.contains("@" + entry.getKey())
												&& entry.getValue().startsWith("40_")) {
											count++;
										}
									}
									if (count >= 5) {
										ToastUtil.showToast(FeedOperateActivity.this,
												R.string.feed_select_contacts_alert);
										return;
									}
									FeedOperateActivity.this.selectedUsers.put(name, "40_" + group.getId());
									break;
								}
							case TYPE_DEPT:
								{
									int count = 0;
									for (Map.Entry<String, String> entry : entrySet) {
										if (content.contains("@" + entry.getKey())
												&& entry.getValue().startsWith("195_")) {
											count++;
										}
									}
									if (count >= 5) {
										ToastUtil.showToast(FeedOperateActivity.this,
												R.string.feed_select_contacts_alert);
										return;
									}
									FeedOperateActivity.this.selectedUsers.put(name, "195_" + group.getId());
									break;
								}
							case TYPE_LABEL:
								{
									int count = 0;
									for (Map.Entry<String, String> entry : entrySet) {
										if (content.contains("@" + entry.getKey())
												&& entry.getValue().startsWith("208_")) {
											count++;
										}
									}
									if (count >= 5) {
										ToastUtil.showToast(FeedOperateActivity.this,
												R.string.feed_select_contacts_alert);
										return;
									}
									FeedOperateActivity.this.selectedUsers.put(name, "208_" + group.getId());
									break;
								}
							// Other group types are inserted as @name text without recording an id
							// in selectedUsers.
							default:
								break;
						}
						FeedOperateActivity.this.mContentEditView.insertTextInEditor("@" + name + " ");
					}
				}
			}
		});
		selectManager.regist(selectListener);
	}

	/**
	 * Copies the URLs of the media picked in the tools pager into the editor as images with the
	 * pager's original flag, then tells the pager how many images the editor now holds.
	 */
	@Override
	public void toSend() {
		isOriginal = toolsPagerView.isOriginal();
		List<MediaModel> selectedMedia = toolsPagerView.getSelectedMedia();
		String[] urls = new String[selectedMedia.size()];
		Iterator<MediaModel> iterator = selectedMedia.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			urls[index] = iterator.next().getUrl();
			index++;
		}
		mContentEditView.addImages(urls, isOriginal);
		toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
	}

	private void initViews() {
		((MyScrollView) findViewById(R.id.scroll_containr))
				.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				FeedOperateActivity.this.hideKeyboard();
				FeedOperateActivity.this.toolsPagerView.setVisibility(View.GONE);
				FeedOperateActivity.this.moreOptionContainerView.setVisibility(View.GONE);
				FeedOperateActivity.this.expressContainerView.setVisibility(View.GONE);
				FeedOperateActivity.this.voicePanelView.setVisibility(View.GONE);
				return false;
			}
		});
		mTypeTv = (TextView) findViewById(R.id.selected_type);
		if (feedType != null) {
			mTypeTv.setText(feedType.getTitle());
		}
		toolsPagerView = (ToolsPagerView) findViewById(R.id.tools_pager);
		toolsPagerView.setToolsPagerClickListener(this);
		final NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
		navBar.setLeftTvColor(ContextCompat.getColor(this, R.color.color_26));
		View locationView = findViewById(R.id.ll_location);
		LinearLayout positionItem = (LinearLayout) findViewById(R.id.position_item);
		LinearLayout groupItem = (LinearLayout) findViewById(R.id.selected_group_item);
		navBar.setOnClickListener(clickListener);
		voiceIv = (ImageView) findViewById(R.id.voice);
		expressionIv = (ImageView) findViewById(R.id.expression);
		galleryIv = (ImageView) findViewById(R.id.btn_gal);
		ImageView cameraIv = (ImageView) findViewById(R.id.btn_camera);
		attachmentIv = (ImageView) findViewById(R.id.attachment);
		toolsPagerView.setSendText(R.string.ok);
		// Colors the nav bar per mode: 5, 6 and 7 share one scheme, 9 and 10 another, and 13, 17,
		// 18 and 4 each get their own; mode 8 may be recolored later when share info is present.
		if (mMode != 5 && mMode != 6 && mMode != 7) {
			if (mMode != 10 && mMode != 9) {
				if (mMode == 13) {
					navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.color_white));
					navBar.setAllTextColor(getResources().getColor(R.color.black_3));
				} else if (mMode == 17) {
					navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.app_task_bg));
					navBar.setAllTextColor(getResources().getColor(R.color.color_white));
				} else if (mMode == 18) {
					navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.app_approval_bg));
					navBar.setAllTextColor(getResources().getColor(R.color.color_white));
				} else if (mMode == 4) {
					navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.announce_red));
					navBar.setAllTextColor(getResources().getColor(R.color.color_white));
				}
			} else {
				navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.redpacket_bg));
				navBar.setAllTextColor(getResources().getColor(R.color.color_white));
			}
		} else {
			navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.nav_bg_memail));
			navBar.setAllTextColor(getResources().getColor(R.color.color_white));
		}
		mContentEditView.setiEditTextNumLister(new EditWithAttachmentView.IEditTextNumLister() {
			@Override
			public void onTextNumChange(int num) {
				FeedOperateActivity.this.updateTextNum(String.valueOf(num));
				if (FeedOperateActivity.this.mMode == 1 || FeedOperateActivity.this.mMode == 3
						|| FeedOperateActivity.this.mMode == 2 || FeedOperateActivity.this.mMode == 19) {
					if (num >= 0) {
						navBar.setRightText(true,
								FeedOperateActivity.this.getResources().getColor(R.color.color_fa4f52));
					} else {
						navBar.setRightText(false,
								FeedOperateActivity.this.getResources().getColor(R.color.color_e0fa4f52));
					}
				}
			}

			@Override
			public void textNumShow(int visibility) {
				FeedOperateActivity.this.countIndicatorTv.setVisibility(visibility);
			}
		});
		mContentEditView.setiChooseImage(new EditWithAttachmentView.IChooseImage() {
			@Override
			public void chooseImage() {
				FeedOperateActivity.this.openAlbum();
			}
		});
		mContentEditView.setOnContentChangeWatcher(this);
		mContentEditView.setOnClickListener(new AntiFastClickListener() {
			@Override
			protected void onValidClick(View view) {
				FeedOperateActivity.this.expressContainerView.setVisibility(View.GONE);
			}
		});
		// Only image deletions (type 1) update the tools pager's selection count so its limit
		// matches the remaining images.
		mContentEditView.setOnAttachmentDeleteListener(new OnAttachmentDeleteListener() {
			@Override
			public void onAttachmentDelete(int type, int position, View view) {
				if (type == 1) {
					FeedOperateActivity.this.toolsPagerView
							.setSelectListSize(FeedOperateActivity.this.mContentEditView.getImages().size());
				}
			}
		});
		if (topics != null && topics.size() > 0) {
			mContentEditView.insertTextInEditor("#" + topics.get(0) + "# ");
		}
		// Mode 1 starts with the keyboard hidden; every other mode focuses the editor and opens
		// the keyboard so typing can start at once.
		if (mMode == 1) {
			Util.hideInputMethod(this);
		} else {
			EditText editText = mContentEditView.getEditText();
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			Util.openInputMethod(editText);
		}
		mPositionTv = (TextView) findViewById(R.id.position);
		positionItem.setOnClickListener(clickListener);
		mQunzuTv = (TextView) findViewById(R.id.selected_group);
		groupIndicatorIv = (ImageView) findViewById(R.id.group_indicator);
		// A shared file is added as an attachment that cannot be removed, and the group label
		// shows the file's cname with the picker arrow hidden.
		if (shareFileModel != null) {
			MemailFile file = new MemailFile(shareFileModel.getFid(), shareFileModel.getFilename(),
					shareFileModel.getFileDownUrl(), shareFileModel.getFileSize(), shareFileModel.getFileext());
			file.setDeletable(false);
			mContentEditView.addAttachment(file);
			mQunzuTv.setText(shareFileModel.getCname());
			groupIndicatorIv.setVisibility(View.GONE);
		}
		// Because && binds tighter than ||, the group row is clickable when no group_info extra
		// came in, or when a group is known and is public.
		if (groupInfo == null || qunzuInfo != null && qunzuInfo.isPub()) {
			groupItem.setOnClickListener(clickListener);
		}
		if (qunzuInfo != null) {
			mQunzuTv.setText(qunzuInfo.getName());
		}
		attachmentIv.setOnClickListener(clickListener);
		voicePanelView = (VoicePanelView) findViewById(R.id.voice_panel);
		voicePanelListener = new VoicePanelListener(voicePanelView, this, voiceHandler);
		voicePanelView.setClickListener(voicePanelListener);
		findViewById(R.id.at).setOnClickListener(clickListener);
		View topicView = findViewById(R.id.topic);
		topicView.setOnClickListener(clickListener);
		if (mMode != 4) {
			topicView.setVisibility(View.VISIBLE);
		}
		voiceIv.setOnClickListener(clickListener);
		cameraIv.setOnClickListener(clickListener);
		expressContainerView = (ExpressContainerView) findViewById(R.id.express_lt);
		expressContainerView.setOnExpressionSelectListener(this);
		attachmentIv.setOnClickListener(clickListener);
		moreOptionContainerView = (MoreOptionContainerView) findViewById(R.id.more_option_container);
		FeedMoreOptionClickListener moreOptionClickListener =
				new FeedMoreOptionClickListener(this, moreOptionContainerView.getOptionMode());
		moreOptionContainerView.setOnMoreOptionClickListener(moreOptionClickListener);
		// With a shared file the attachment option is hidden, and a file from origin 4 hides the
		// whole toolbar.
		if (shareFileModel != null) {
			moreOptionContainerView.setAttachmentLtVisibility(View.GONE);
			if (fromType == 4) {
				findViewById(R.id.toolbar).setVisibility(View.GONE);
			}
		}
		expressionIv.setOnClickListener(clickListener);
		galleryIv.setOnClickListener(clickListener);
		if (mMode == 2) {
			voiceIv.setVisibility(View.GONE);
		} else {
			voiceIv.setVisibility(View.VISIBLE);
		}
		if (mMode == 1) {
			locationView.setVisibility(View.VISIBLE);
			groupItem.setVisibility(View.VISIBLE);
			mContentEditView.setShareInfoVisiable(View.GONE);
			// The type row is shown and clickable only when QzCacheManager reports feed types for
			// crossSpaceId; its pick comes back as request code 4384.
			if (QzCacheManager.getInstance().isFeedType(crossSpaceId)) {
				findViewById(R.id.selected_type_item).setVisibility(View.VISIBLE);
				findViewById(R.id.selected_type_item).setOnClickListener(clickListener);
			} else {
				findViewById(R.id.selected_type_item).setVisibility(View.GONE);
			}
			if (shareFileModel != null) {
				navBar.setTitle(getString(R.string.share));
				positionItem.setVisibility(View.GONE);
			} else {
				navBar.setTitle(getString(R.string.write_speech));
				positionItem.setVisibility(View.VISIBLE);
			}
		} else if (mMode == 2) {
			// Mode 2 forwards feedData: a 210-character limit, no gallery, camera or voice, and a
			// preview card of the feed being shared.
			mContentEditView.setMaxLength(210);
			locationView.setVisibility(View.VISIBLE);
			moreOptionContainerView.goneLog();
			galleryIv.setVisibility(View.GONE);
			cameraIv.setVisibility(View.GONE);
			mContentEditView.setShareInfoVisiable(View.VISIBLE);
			findViewById(R.id.voice).setVisibility(View.GONE);
			mContentEditView.hideAllAttachmentView();
			FeedData sFeed;
			// When feedData is itself a forward (its source feed has an id > 0) the card shows the
			// source feed; otherwise it shows feedData.
			if (feedData.getSFeed() != null && feedData.getSFeed().getId() > 0) {
				sFeed = feedData.getSFeed();
			} else {
				sFeed = feedData;
			}
			// The card uses the first image of the shown feed, or the author avatar of feedData
			// when that feed has no images.
			if (sFeed.getFiles() != null && sFeed.getFiles().getImage() != null
					&& sFeed.getFiles().getImage().size() > 0) {
				String filepath = sFeed.getFiles().getImage().get(0).getFilepath();
				mContentEditView.setShareImage(filepath);
			} else {
				mContentEditView.setShareAvatar(feedData);
			}
			mContentEditView.setShareTitle(sFeed.getUname());
			if (TextUtils.isEmpty(sFeed.getHeadLineContent())) {
				mContentEditView.setShareContent(ContentParser.getInstance()
						.parsorContent(sFeed.getContent(), this, true, null, null, null));
			} else {
				mContentEditView.setShareContent(sFeed.getHeadLineContent());
			}
			navBar.setTitle(getString(R.string.feed_share));
			positionItem.setVisibility(View.GONE);
			groupItem.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(this, 45.0F));
			params.setMargins(0, 0, 0, 0);
			groupItem.setLayoutParams(params);
			findViewById(R.id.attachment).setVisibility(View.GONE);
			mContentEditView.hideAllAttachmentView();
			// 转发的是转发动态时，带上原转发人的内容
			if (feedData.getSFeed() != null && feedData.getSFeed().getId() > 0) {
				StringBuilder builder = new StringBuilder();
				// The string has the form //@muid@@name followed by the forwarded text;
				// atToStrAndIds is given selectedUsers with it, and the parsed result becomes
				// editable content, so the chain of forwarders stays in front of the new text.
				builder.append("//@").append(feedData.getMuid()).append("@@").append(feedData.getUname()).append(" ")
						.append(feedData.getContent());
				ContentParser.getInstance();
				CharSequence atContent = ContentParser.atToStrAndIds(builder.toString(), selectedUsers);
				CharSequence parsedContent = ContentParser.getInstance()
						.parsorContent(atContent, this, false, null, null, null);
				mContentEditView.setContent(parsedContent);
			}
			// A named private group of the original feed is shown on the label; createJob also
			// copies that group onto the forward.
			if (!TextUtils.isEmpty(feedData.getGname()) && !feedData.getGpub()) {
				mQunzuTv.setText(feedData.getGname());
			}
		} else if (mMode == 3) {
			mContentEditView.setMaxLength(1000);
			findViewById(R.id.ll_feed_root)
					.setBackgroundColor(Util.getMColor(getResources(), R.color.white));
			moreOptionContainerView.goneLog();
			// Replying to a reply puts the target name into the hint; otherwise a general hint is
			// used.
			if (replyIdValue != -1) {
				mContentEditView.setContentHint(new StringBuilder().append(getString(R.string.feed_answer))
						.append(TextUtils.isEmpty(this.targetName) ? "" : this.targetName).append("...").toString());
				navBar.setTitle(getString(R.string.feed_answer_reply));
			} else {
				mContentEditView.setHint(getString(R.string.feed_write_something));
				navBar.setTitle(getString(R.string.app_announc_reply));
			}
			mContentEditView.setShareInfoVisiable(View.GONE);
			positionItem.setVisibility(View.GONE);
			groupItem.setVisibility(View.GONE);
			if (feedData != null) {
				mContentEditView.setShareAvatar(feedData);
				mContentEditView.setShareTitle(feedData.getUname());
				if (!TextUtils.isEmpty(feedData.getContent())) {
					mContentEditView.setShareContent(ContentParser.getInstance()
							.parsorContent(feedData.getContent(), this, true, null, null, null));
				}
			}
		} else if (mMode == 4) {
			navBar.setTitle(getString(R.string.app_announc_reply));
			moreOptionContainerView.goneLog();
			mContentEditView.setShareInfoVisiable(View.GONE);
			topicView.setVisibility(View.GONE);
			positionItem.setVisibility(View.GONE);
			groupItem.setVisibility(View.GONE);
		} else if (mMode != 5 && mMode != 13 && mMode != 17 && mMode != 18) {
			if (mMode == 19) {
				moreOptionContainerView.goneLog();
				navBar.setTitle(TextUtils.isEmpty(getIntent().getStringExtra("extra_nav_title"))
						? getString(R.string.reply) : getIntent().getStringExtra("extra_nav_title"));
				mContentEditView.setMaxLength(1000);
				mContentEditView.setContentHint(new StringBuilder().append("\u56de\u590d")
						.append(TextUtils.isEmpty(this.targetName) ? "" : this.targetName).append("...").toString());
				mContentEditView.setShareInfoVisiable(View.GONE);
				positionItem.setVisibility(View.GONE);
				groupItem.setVisibility(View.GONE);
			} else if (mMode == 6) {
				navBar.setTitle(getString(R.string.app_announc_reply));
				moreOptionContainerView.goneLog();
				mContentEditView.setShareInfoVisiable(View.GONE);
				topicView.setVisibility(View.GONE);
				navBar.setTitle(getString(R.string.reply));
				positionItem.setVisibility(View.GONE);
				groupItem.setVisibility(View.GONE);
			} else if (mMode == 7) {
				moreOptionContainerView.goneLog();
				navBar.setTitle(getString(R.string.app_memail_addto));
				mContentEditView.setShareInfoVisiable(View.GONE);
				findViewById(R.id.toolbar).setVisibility(View.GONE);
				mContentEditView.hideAllAttachmentView();
				topicView.setVisibility(View.GONE);
				positionItem.setVisibility(View.GONE);
				groupItem.setVisibility(View.GONE);
			} else if (mMode == 8) {
				moreOptionContainerView.goneLog();
				groupItem.setVisibility(View.VISIBLE);
				locationView.setVisibility(View.VISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				topicView.setVisibility(View.GONE);
				findViewById(R.id.toolbar).setVisibility(View.GONE);
				mContentEditView.hideAllAttachmentView();
				// Only index 0 (title) and 1 (image) are read here, so this branch needs at least
				// two entries once the array is non-empty.
				if (shareInfoArray != null && shareInfoArray.length != 0) {
					String title = shareInfoArray[0];
					String imageUrl = shareInfoArray[1];
					if (!TextUtils.isEmpty(title)) {
						mContentEditView.setShareTitle(title);
					}
					mContentEditView.setShareInfoVisiable(View.GONE);
					positionItem.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(this, 45.0F));
					params.setMargins(0, 0, 0, 0);
					groupItem.setLayoutParams(params);
					mContentEditView.setShareImage(imageUrl);
					mContentEditView.setHint(getString(R.string.feed_say_share_experiences));
					navBar.setTitle(getString(R.string.toutiao_share));
					navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.app_tou_tiao_bg));
					navBar.setAllTextColor(getResources().getColor(R.color.color_white));
				}
			} else if (mMode == 9) {
				moreOptionContainerView.goneLog();
				locationView.setVisibility(View.VISIBLE);
				positionItem.setVisibility(View.VISIBLE);
				groupItem.setVisibility(View.VISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				navBar.setTitle(getString(R.string.share));
				// The content starts as a formatted line containing the packet amount, so
				// redPacketInfo has to be set for mode 9.
				mContentEditView.setContent(String.format(getString(R.string.feed_share_received_red_packet),
						Util.formatAmount(redPacketInfo.getAmount())));
				mContentEditView.setShareInfoVisiable(View.GONE);
				navBar.setTitle(getString(R.string.feed_flaunt));
			} else if (mMode == 10) {
				moreOptionContainerView.goneLog();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				findViewById(R.id.voice).setVisibility(View.GONE);
				topicView.setVisibility(View.GONE);
				// Mode 10 is a short message: 15 characters with a visible counter and no voice,
				// topics, @ or attachments.
				mContentEditView.setMaxLength(15);
				mContentEditView.showTextNumIndicator(true);
				positionItem.setVisibility(View.GONE);
				groupItem.setVisibility(View.GONE);
				mContentEditView.setShareInfoVisiable(View.GONE);
				findViewById(R.id.attachment).setVisibility(View.GONE);
				mContentEditView.hideAllAttachmentView();
				findViewById(R.id.at).setVisibility(View.GONE);
				navBar.setTitle(getString(R.string.feed_leave_word));
			}
		} else {
			moreOptionContainerView.goneLog();
			navBar.setTitle(getString(R.string.reply));
			mContentEditView.setMaxLength(1000);
			mContentEditView.setShareInfoVisiable(View.GONE);
			topicView.setVisibility(View.GONE);
			navBar.setTitle(getString(R.string.reply));
			positionItem.setVisibility(View.GONE);
			groupItem.setVisibility(View.GONE);
			mContentEditView.setShareInfoVisiable(View.GONE);
		}
		// Runs after every mode's layout and preset content, so a stored draft or an incoming
		// share replaces that preset content.
		restoreDraft();
		// The editor's text-change listener is attached only after content is filled, and not at
		// all for a shared file from origin 4.
		if (shareFileModel == null || fromType != 4) {
			mContentEditView.setContentTextChangedListener();
		}
		mContentEditView.getEditText().setOnClickListener(clickListener);
	}

	/**
	 * Opens the album with the editor's current images preselected (ids parsed with 0 as
	 * fallback); request code 1 returns the whole new selection, which is why that result clears
	 * the images first.
	 */
	private void openAlbum() {
		Intent intent = new Intent(context, AlbumPhotoActivity.class);
		List<MemailFile> images = mContentEditView.getImages();
		if (images != null && images.size() > 0) {
			ArrayList<YYMediaItem> selectedItems = new ArrayList<>();
			for (MemailFile file : images) {
				selectedItems.add(new YYMediaItem(StringUtil.parseInt(file.getId(), 0), file.getFilepath(), 0L, "", false));
			}
			intent.putExtra("EXTRA_SELECTED_ALBUM_LIST", selectedItems);
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * In mode 1 an incoming share or a shared file fills the editor and turns draft saving off for
	 * the screen; in any other case the draft stored under getDraftKey is loaded unless the screen
	 * was opened with a topic.
	 */
	private void restoreDraft() {
		int[] draftKey = getDraftKey();
		// handleShareIntent runs only in mode 1 because of short-circuit evaluation; it may switch
		// mMode to 8 before the draft key is used anywhere else.
		if (mMode == 1 && (handleShareIntent() || shareFileModel != null)) {
			isShouldSaveDraft = false;
		} else {
			BaseJob job = DbInfo.JobStateDraft.queryJob(draftKey[0], draftKey[1], FeedData.class);
			if (job != null && TextUtils.isEmpty(topicTitle)) {
				fillContent(job.getContent(), job.getFiles(), job.getExtra());
			}
		}
	}

	/**
	 * 处理从其他应用分享进来的内容
	 */
	private boolean handleShareIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		Files files;
		// Only SEND with a MIME type is examined here; SEND_MULTIPLE is handled further down, and
		// other actions fall through with no files.
		if ("android.intent.action.SEND".equals(action) && type != null) {
			findViewById(R.id.selected_type_item).setVisibility(View.GONE);
			shareText = intent.getStringExtra("android.intent.extra.TEXT");
			String shareGid = intent.getStringExtra("extra_share_gid");
			String shareGname = intent.getStringExtra("extra_share_gname");
			// A share from inside the app can fix the target group through extra_share_gid and
			// extra_share_gname; the group click handler then refuses to change it.
			if (StringUtil.isNotEmptyOrNull(shareGid) && StringUtil.isNotEmptyOrNull(shareGname)) {
				try {
					qunzuInfo = QunzuData.newInstance(Integer.valueOf(shareGid).intValue(), shareGname, null, 0);
					if (qunzuInfo != null) {
						mQunzuTv.setText(qunzuInfo.getName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (type.startsWith("text/") || StringUtil.isNotEmptyOrNull(shareText)) {
				findViewById(R.id.topic);
				NavBar bar = (NavBar) findViewById(R.id.nav_bar);
				View locationView = findViewById(R.id.ll_location);
				LinearLayout positionItem = (LinearLayout) findViewById(R.id.position_item);
				LinearLayout groupItem = (LinearLayout) findViewById(R.id.selected_group_item);
				mMode = 8;
				shareUrl = intent.getStringExtra("share_url");
				// 没有链接时从文本中取出第一个链接
				if (StringUtil.isEmptyOrNull(shareUrl) && StringUtil.isNotEmptyOrNull(shareText)) {
					Matcher urlMatcher = Util.isContaintUrl(shareText);
					if (urlMatcher.find()) {
						shareUrl = shareText.subSequence(urlMatcher.start(), urlMatcher.end()).toString();
						shareText = shareText.substring(0, urlMatcher.start());
					}
				}
				shareTitle = intent.getStringExtra("share_img_title");
				// Without an explicit title the shared text doubles as the title.
				if (StringUtil.isEmptyOrNull(shareTitle)) {
					shareTitle = shareText;
				}
				moreOptionContainerView.goneLog();
				groupItem.setVisibility(View.VISIBLE);
				locationView.setVisibility(View.VISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				mContentEditView.setShareInfoVisiable(View.VISIBLE);
				findViewById(R.id.btn_camera).setVisibility(View.GONE);
				positionItem.setVisibility(View.GONE);
				groupItem.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(this, 45.0F));
				params.setMargins(0, 0, 0, 0);
				groupItem.setLayoutParams(params);
				findViewById(R.id.btn_gal).setVisibility(View.GONE);
				findViewById(R.id.voice).setVisibility(View.GONE);
				findViewById(R.id.attachment).setVisibility(View.GONE);
				this.shareImageUrl = intent.getStringExtra("share_img_url");
				String imageUrl = this.shareImageUrl;
				if (!TextUtils.isEmpty(shareTitle)) {
					mContentEditView.setShareTitle(shareTitle);
				}
				mContentEditView.setShareImage(imageUrl);
				bar.setTitle(getString(R.string.toutiao_share));
				showProgressDialog("");
				// Page metadata is fetched on the pool thread; the results are applied on the UI
				// thread and fill only fields still empty, so titles and images that came with the
				// intent win.
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						final UrlDocmentParseUtils.ShareModle shareModel =
								UrlDocmentParseUtils.parse(FeedOperateActivity.this.shareUrl);
						FeedOperateActivity.this.dismissProgressDialog();
						FeedOperateActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (shareModel != null && TextUtils.isEmpty(FeedOperateActivity.this.shareTitle)
										&& StringUtil.isNotEmptyOrNull(shareModel.getTitle())) {
									FeedOperateActivity.this.mContentEditView.setShareTitle(shareModel.getTitle());
									FeedOperateActivity.this.shareTitle = shareModel.getTitle();
								}
								if (shareModel != null && TextUtils.isEmpty(FeedOperateActivity.this.shareImageUrl)
										&& !TextUtils.isEmpty(shareModel.getImgUrl())) {
									FeedOperateActivity.this.shareImageUrl = shareModel.getImgUrl();
									FeedOperateActivity.this.mContentEditView
											.setShareImage(FeedOperateActivity.this.shareImageUrl);
								}
								if (shareModel != null && StringUtil.isEmptyOrNull(FeedOperateActivity.this.shareText)
										&& StringUtil.isNotEmptyOrNull(shareModel.getContent())) {
									FeedOperateActivity.this.shareText = shareModel.getContent();
								}
								// When neither the intent nor the page yields text, the title
								// becomes the text, and fillContent then replaces the editor
								// content that was filled synchronously at the end of this method.
								if (StringUtil.isEmptyOrNull(FeedOperateActivity.this.shareText)
										&& StringUtil.isNotEmptyOrNull(FeedOperateActivity.this.shareTitle)) {
									FeedOperateActivity.this.shareText = FeedOperateActivity.this.shareTitle;
								}
								FeedOperateActivity.this.fillContent(FeedOperateActivity.this.shareText, null, null);
							}
						});
					}
				});
				files = null;
			} else if (type.startsWith("image/")) {
				// Each stream type passes its own type code to FileUtil.createFiles, and the
				// resulting Files go into the editor through fillContent below.
				files = FileUtil.createFiles(getApplicationContext(), 7,
						(Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
			} else if (type.startsWith("audio/")) {
				files = FileUtil.createFiles(getApplicationContext(), 8,
						(Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
			} else if (type.startsWith("video/")) {
				files = FileUtil.createFiles(getApplicationContext(), 6,
						(Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
			} else {
				files = null;
			}
		} else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null && type.startsWith("image/")) {
			files = FileUtil.createFiles(getApplicationContext(), 7,
					intent.getParcelableArrayListExtra("android.intent.extra.STREAM").toArray(new Uri[0]));
		} else {
			files = null;
		}
		boolean handled;
		// Nothing to fill means false, for example a SEND of an application type with no text
		// extra, and restoreDraft then loads the draft instead.
		if (TextUtils.isEmpty(shareText) && files == null) {
			handled = false;
		} else {
			mContentEditView.setShareContent(shareText);
			fillContent(shareText, files, null);
			handled = true;
		}
		return handled;
	}

	/**
	 * Rebuilds the editor from plain text, files and an optional FeedData extra; the draft, share
	 * and restore paths all funnel through here.
	 */
	private void fillContent(String content, Files files, Object extra) {
		try {
			// Codes matching f0 plus two digits (f000–f099) or f100–f107 are turned into
			// expression spans; on any exception the editor keeps its previous content.
			SpannableString spannable = ExpressionParser.getExpressionString(context, content, "f0[0-9]{2}|f10[0-7]");
			mContentEditView.setContent(spannable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Moves the cursor to the end of non-empty restored text so typing continues after it.
		if (!TextUtils.isEmpty(mContentEditView.getEditText().getText())) {
			mContentEditView.getEditText().setSelection(mContentEditView.getEditText().length());
		}
		mContentEditView.setAllFiles(files);
		// Only a FeedData extra, as written by saveDraft, restores the location and @ map; the
		// group label is refreshed from the current qunzuInfo, not from the draft's gid.
		if (extra != null && extra instanceof FeedData) {
			FeedData data = (FeedData) extra;
			if (qunzuInfo != null) {
				mQunzuTv.setText(qunzuInfo.getName());
			}
			if (data.getSignGps() != null) {
				GPSData signGps = data.getSignGps();
				location = new Location("");
				location.setLatitude(signGps.getLat());
				location.setLongitude(signGps.getLon());
				address = data.getSignGps().getAddress();
				mPositionTv.setText(address);
			}
			// Replaces the whole @ map with the draft's, so mentions picked before the draft
			// loaded are dropped.
			selectedUsers = data.getAtUsers();
		}
	}

	/**
	 * After the first focus gain the editor is scrolled to the bottom 200 ms later; the flag is
	 * cleared inside the runnable, so another focus gain within those 200 ms posts a second
	 * scroll.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && isFirstFocus) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FeedOperateActivity.this.mContentEditView.scrollToBottom();
					FeedOperateActivity.this.isFirstFocus = false;
				}
			}, 200L);
		}
	}

	/**
	 * Reads the keys written by onSaveInstanceState; it runs after init, so the saved mode
	 * overrides the intent mode and saved content replaces what init filled.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		int i = 0;
		super.onRestoreInstanceState(bundle);
		int savedMode = bundle.getInt("model", -1);
		if (savedMode != -1) {
			mMode = savedMode;
		}
		String content = bundle.getString("content");
		if (!TextUtils.isEmpty(content)) {
			CharSequence parsedContent = ContentParser.getInstance().parsorContent(content, this, false, null, null, null);
			mContentEditView.setContent(parsedContent);
		}
		List<String> memberNames = bundle.getStringArrayList("at_member_names");
		List<String> memberIds = bundle.getStringArrayList("at_member_ids");
		// Names and ids are parallel lists, so index i of one pairs with index i of the other.
		if (memberNames != null && memberIds != null) {
			for (; i < memberNames.size(); i++) {
				selectedUsers.put(memberNames.get(i), memberIds.get(i));
			}
		}
		String[] topicArray = bundle.getStringArray("topics");
		if (topicArray != null) {
			topics = new ArrayList<>(Arrays.asList(topicArray));
		}
		mContentEditView.setAllFiles((Files) bundle.getSerializable("files"));
		String savedPhotoPath = bundle.getString("photo_path");
		if (savedPhotoPath != null) {
			// A photo path saved across recreation is added back as an image and the tools pager
			// count is updated.
			mContentEditView.addImage(savedPhotoPath);
			toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
		}
	}

	/**
	 * Each panel helper shows exactly one panel and hides the keyboard and the others, so at most
	 * one panel is visible at a time.
	 */
	void showExpressionPanel() {
		hideKeyboard();
		toolsPagerView.setVisibility(View.GONE);
		moreOptionContainerView.setVisibility(View.GONE);
		expressContainerView.setVisibility(View.VISIBLE);
		voicePanelView.setVisibility(View.GONE);
	}

	void showMoreOptionPanel() {
		hideKeyboard();
		toolsPagerView.setVisibility(View.GONE);
		moreOptionContainerView.setVisibility(View.VISIBLE);
		expressContainerView.setVisibility(View.GONE);
		voicePanelView.setVisibility(View.GONE);
	}

	/**
	 * Opening the voice panel hides the keyboard and other panels and resets the other tool icons;
	 * closing only hides it and resets its own icon.
	 */
	private void toggleVoicePanel() {
		if (voicePanelView.getVisibility() == View.GONE) {
			Util.hideInputMethod(this);
			voicePanelView.setVisibility(View.VISIBLE);
			moreOptionContainerView.setVisibility(View.GONE);
			expressContainerView.setVisibility(View.GONE);
			toolsPagerView.setVisibility(View.GONE);
			voiceIv.setImageResource(R.drawable.icon_tools_speak_down);
			galleryIv.setImageResource(R.drawable.icon_tools_picture);
			expressionIv.setImageResource(R.drawable.icon_tools_expression);
			attachmentIv.setImageResource(R.drawable.icon_tools_more);
		} else {
			voiceIv.setImageResource(R.drawable.icon_tools_speak);
			voicePanelView.setVisibility(View.GONE);
		}
	}

	private void hideKeyboard() {
		Util.hideInputMethod(this);
	}

	/**
	 * One AntiFastClickListener serves the nav bar, the tool icons, the location, group and type
	 * rows and the editor, dispatching on the view id.
	 */
	private void initClickListener() {
		clickListener = new AntiFastClickListener() {
			@Override
			public void onValidClick(View view) {
				switch (view.getId()) {
					// Tapping the more-option icon while its panel is open closes it; otherwise it
					// opens the panel and sets its icon to the pressed state while resetting the
					// rest.
					case R.id.attachment:
						if (FeedOperateActivity.this.moreOptionContainerView.getVisibility() == View.VISIBLE) {
							FeedOperateActivity.this.moreOptionContainerView.setVisibility(View.GONE);
							FeedOperateActivity.this.attachmentIv.setImageResource(R.drawable.icon_tools_more);
							break;
						}
						FeedOperateActivity.this.showMoreOptionPanel();
						FeedOperateActivity.this.attachmentIv.setImageResource(R.drawable.icon_tools_more_down);
						FeedOperateActivity.this.voiceIv.setImageResource(R.drawable.icon_tools_speak);
						FeedOperateActivity.this.galleryIv.setImageResource(R.drawable.icon_tools_picture);
						FeedOperateActivity.this.expressionIv.setImageResource(R.drawable.icon_tools_expression);
						break;
					// A tap on the content view resets every tool icon and hides all panels so the
					// keyboard area is free.
					case R.id.content:
						FeedOperateActivity.this.attachmentIv.setImageResource(R.drawable.icon_tools_more);
						FeedOperateActivity.this.voiceIv.setImageResource(R.drawable.icon_tools_speak);
						FeedOperateActivity.this.galleryIv.setImageResource(R.drawable.icon_tools_picture);
						FeedOperateActivity.this.expressionIv.setImageResource(R.drawable.icon_tools_expression);
						FeedOperateActivity.this.toolsPagerView.setVisibility(View.GONE);
						FeedOperateActivity.this.voicePanelView.setVisibility(View.GONE);
						FeedOperateActivity.this.moreOptionContainerView.setVisibility(View.GONE);
						FeedOperateActivity.this.expressContainerView.setVisibility(View.GONE);
						break;
					case R.id.voice:
						FeedOperateActivity.this.toggleVoicePanel();
						FeedOperateActivity.this.hideKeyboard();
						break;
					case R.id.btn_gal:
						FeedOperateActivity.this.openAlbum();
						break;
					case R.id.btn_camera:
						FeedOperateActivity.this.requestCameraPermission();
						break;
					case R.id.expression:
						if (FeedOperateActivity.this.expressContainerView.getVisibility() == View.GONE) {
							FeedOperateActivity.this.attachmentIv.setImageResource(R.drawable.icon_tools_more);
							FeedOperateActivity.this.galleryIv.setImageResource(R.drawable.icon_tools_picture);
							FeedOperateActivity.this.voiceIv.setImageResource(R.drawable.icon_tools_speak);
							FeedOperateActivity.this.expressionIv.setImageResource(R.drawable.icon_tools_expression_down);
							FeedOperateActivity.this.showExpressionPanel();
							break;
						}
						FeedOperateActivity.this.expressionIv.setImageResource(R.drawable.icon_tools_expression);
						FeedOperateActivity.this.expressContainerView.setVisibility(View.GONE);
						break;
					case R.id.position_item:
						{
							Intent intent = new Intent();
							intent.setClass(FeedOperateActivity.this.context, MapChooseActivity.class);
							// The map picker is opened with option_mode 18 and its address and
							// coordinates come back as REQUEST_LOCATION.
							intent.putExtra("option_mode", 18);
							FeedOperateActivity.this.startActivityForResult(intent, REQUEST_LOCATION);
							break;
						}
					case R.id.selected_group_item:
						// A group fixed by an incoming share, or a private group on the feed being
						// forwarded, cannot be changed; both show the same toast.
						if (StringUtil.isNotEmptyOrNull(FeedOperateActivity.this.getIntent()
								.getStringExtra("extra_share_gid"))) {
							Toast.makeText(FeedOperateActivity.this, R.string.feed_private_not_share,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (FeedOperateActivity.this.feedData != null && !FeedOperateActivity.this.feedData.getGpub()) {
							Toast.makeText(FeedOperateActivity.this, R.string.feed_private_not_share,
									Toast.LENGTH_SHORT).show();
							break;
						}
						// Mode 1 opens the group picker with the current group and circles, mode 8
						// opens the space picker, and the other modes open the group picker in
						// share mode; every result returns as REQUEST_GROUP_SELECT.
						if (FeedOperateActivity.this.shareFileModel == null && FeedOperateActivity.this.modeCanSelectGroup) {
							if (FeedOperateActivity.this.mMode == 1) {
								Intent intent = new Intent(FeedOperateActivity.this, ContactsQunzuSelectActivity.class);
								intent.putExtra("crossSpaceId", FeedOperateActivity.this.crossSpaceId);
								if (FeedOperateActivity.this.qunzuInfo != null) {
									intent.putExtra("group_id", String.valueOf(FeedOperateActivity.this.qunzuInfo.getId()));
								}
								if (FeedOperateActivity.this.quanziList != null) {
									intent.putExtra("qzs", GsonUtils.toJson(FeedOperateActivity.this.quanziList));
								}
								FeedOperateActivity.this.startActivityForResult(intent, REQUEST_GROUP_SELECT);
								break;
							}
							if (FeedOperateActivity.this.mMode == 8) {
								Intent intent = new Intent(FeedOperateActivity.this, ContactsSpaceSelectActivity.class);
								intent.putExtra("crossSpaceId", FeedOperateActivity.this.crossSpaceId);
								if (FeedOperateActivity.this.quanziList != null) {
									intent.putExtra("qzs", GsonUtils.toJson(FeedOperateActivity.this.quanziList));
								}
								FeedOperateActivity.this.startActivityForResult(intent, REQUEST_GROUP_SELECT);
								break;
							}
							Intent intent = new Intent(FeedOperateActivity.this, ContactsQunzuSelectActivity.class);
							intent.putExtra("crossSpaceId", FeedOperateActivity.this.crossSpaceId);
							if (FeedOperateActivity.this.qunzuInfo != null) {
								intent.putExtra("group_id", String.valueOf(FeedOperateActivity.this.qunzuInfo.getId()));
							}
							intent.putExtra("EXTRA_SHARE", true);
							FeedOperateActivity.this.startActivityForResult(intent, REQUEST_GROUP_SELECT);
						}
						break;
					case R.id.selected_type_item:
						{
							Intent intent = new Intent(FeedOperateActivity.this, TypeSelectActivity.class);
							intent.putExtra("selectTypeMode", FeedOperateActivity.this.feedType);
							intent.putExtra("crossSpaceId", FeedOperateActivity.this.crossSpaceId);
							FeedOperateActivity.this.startActivityForResult(intent, 4384);
							break;
						}
					case R.id.at:
						FeedOperateActivity.this.processAt();
						break;
					case R.id.topic:
						FeedOperateActivity.this.processTopic();
						break;
					case R.id.nav_left_tv:
						// Back from the nav bar writes the draft first, then leaves through
						// onBackPressed.
						FeedOperateActivity.this.saveDraft();
						FeedOperateActivity.this.hideKeyboard();
						FeedOperateActivity.this.onBackPressed();
						break;
					case R.id.nav_right_tv:
						{
							FeedOperateActivity.this.hideKeyboard();
							// Cancels autosave before deleting the draft so a tick cannot store it
							// again, and the delete happens before content is checked, so an empty
							// send still removes the stored draft.
							if (FeedOperateActivity.this.mTimer != null) {
								FeedOperateActivity.this.mTimer.cancel();
							}
							int[] draftKey = FeedOperateActivity.this.getDraftKey();
							DbInfo.JobStateDraft.deleteJob(draftKey[0], draftKey[1]);
							FeedOperateActivity.this.sendContent = null;
							// Modes 1, 2, 3, 19 and 5 send @names replaced by member ids via
							// selectedUsers; the other modes send the editor text as typed.
							if (FeedOperateActivity.this.mMode != 1 && FeedOperateActivity.this.mMode != 2
									&& FeedOperateActivity.this.mMode != 3 && FeedOperateActivity.this.mMode != 19
									&& FeedOperateActivity.this.mMode != 5) {
								FeedOperateActivity.this.sendContent = FeedOperateActivity.this.mContentEditView.getContent().toString();
							} else {
								FeedOperateActivity.this.sendContent = ContentParser.atToStrWithMemberId(
										FeedOperateActivity.this.mContentEditView.getContent().toString(),
										FeedOperateActivity.this.selectedUsers).toString();
							}
							// Empty text is allowed in mode 2 (a default share text is used) and
							// in modes 5 and 6 when at least one attachment exists; any other
							// empty send shows a toast and stays on screen.
							if (TextUtils.isEmpty(FeedOperateActivity.this.sendContent)) {
								if (FeedOperateActivity.this.mMode == 2) {
									FeedOperateActivity.this.sendContent = FeedOperateActivity.this.getString(R.string.feed_share);
								} else if (FeedOperateActivity.this.mMode != 6 && FeedOperateActivity.this.mMode != 5
										|| FeedOperateActivity.this.mContentEditView.getAllAttachmentsCount() == 0) {
									ToastUtil.showToast(FeedOperateActivity.this.mContext,
											FeedOperateActivity.this.getString(R.string.feed_has_no_write));
									break;
								}
							}
							// Mode 19 leaves here: no job or local row, it uploads attachments
							// itself and returns the result to the caller.
							if (FeedOperateActivity.this.mMode == 19) {
								FeedOperateActivity.this.finishReply();
								break;
							}
							List<ExtraNameValuePair> params = new ArrayList<>();
							params.add(new ExtraNameValuePair("qzid",
									String.valueOf(UserInfoManager.getInstance().getQzId())));
							params.add(new ExtraNameValuePair("crossSpaceId", "" + FeedOperateActivity.this.crossSpaceId));
							if (FeedOperateActivity.this.feedType != null
									&& StringUtil.isNotEmptyOrNull(FeedOperateActivity.this.feedType.getId())) {
								params.add(new ExtraNameValuePair("feedTypeId", FeedOperateActivity.this.feedType.getId()));
							}
							params.add(new ExtraNameValuePair("content", FeedOperateActivity.this.sendContent));
							// Ids are joined with commas in HashMap iteration order, and empty ids
							// still get a separator, so ids "1", "" and "7" give something like
							// "1,,7".
							StringBuilder builder = new StringBuilder();
							Iterator<Map.Entry<String, String>> iterator =
									FeedOperateActivity.this.selectedUsers.entrySet().iterator();
							while (iterator.hasNext()) {
								String value = iterator.next().getValue();
								if (!TextUtils.isEmpty(value)) {
									builder.append(value);
								}
								if (iterator.hasNext()) {
									builder.append(",");
								}
							}
							params.add(new ExtraNameValuePair("users", builder.toString()));
							// Outside modes 13, 1 and 17 each attachment is also added as a param,
							// named with _listType_1_ for images, _3_ for videos, _4_ for voices
							// and _2_ for files, with an original flag of 1 or 0 for images and
							// files.
							if (FeedOperateActivity.this.mMode != 13 && FeedOperateActivity.this.mMode != 1
									&& FeedOperateActivity.this.mMode != 17) {
								List<MemailFile> images = FeedOperateActivity.this.mContentEditView.getImages();
								for (int i = 0; i < images.size(); i++) {
									params.add(new ExtraNameValuePair("attachment_image",
											images.get(i).getFilepath(),
											images.get(i).getName() + "_listType_1_",
											images.get(i).isOriginal() ? "1" : "0"));
								}
								List<MemailFile> videos = FeedOperateActivity.this.mContentEditView.getVideos();
								for (int i = 0; i < videos.size(); i++) {
									params.add(new ExtraNameValuePair("attachment_file",
											videos.get(i).getFilepath(),
											videos.get(i).getName() + "_listType_3_"));
								}
								List<MemailFile> voices = FeedOperateActivity.this.mContentEditView.getVoices();
								for (int i = 0; i < voices.size(); i++) {
									params.add(new ExtraNameValuePair("attachment_file",
											voices.get(i).getFilepath(),
											voices.get(i).getName() + "_listType_4_"));
								}
								List<MemailFile> attachments = FeedOperateActivity.this.mContentEditView.getAttachments();
								for (int i = 0; i < attachments.size(); i++) {
									params.add(new ExtraNameValuePair("attachment_file",
											attachments.get(i).getFilepath(),
											attachments.get(i).getName() + "_listType_2_",
											attachments.get(i).isOriginal() ? "1" : "0"));
								}
							}
							// This Files snapshot feeds the size check, the local row built by
							// createJob and the hasFile checks that decide whether an upload step
							// is added.
							Files files = new Files();
							files.setImage(FeedOperateActivity.this.mContentEditView.getImages());
							files.setVideos(FeedOperateActivity.this.mContentEditView.getVideos());
							files.setAudios(FeedOperateActivity.this.mContentEditView.getVoices());
							files.setFile(FeedOperateActivity.this.mContentEditView.getAttachments());
							if (FeedOperateActivity.this.fromType == 4) {
								params.add(new ExtraNameValuePair("dataType", "280"));
								if (FeedOperateActivity.this.shareFileModel != null) {
									params.add(new ExtraNameValuePair("dataObjectId",
											String.valueOf(FeedOperateActivity.this.shareFileModel.getCid())));
								}
							} else if (FeedOperateActivity.this.fromType == 2 && FeedOperateActivity.this.shareFileModel != null) {
								params.add(new ExtraNameValuePair("gid",
										String.valueOf(FeedOperateActivity.this.shareFileModel.getCid())));
							}
							if (FeedOperateActivity.this.location != null) {
								params.add(new ExtraNameValuePair("lon",
										String.valueOf(FeedOperateActivity.this.location.getLongitude())));
								params.add(new ExtraNameValuePair("lat",
										String.valueOf(FeedOperateActivity.this.location.getLatitude())));
								params.add(new ExtraNameValuePair("address", FeedOperateActivity.this.address));
							}
							// A single group is sent as gid; otherwise the circle ids are
							// comma-joined into travel, for example ids 3 and 7 give "3,7".
							if (FeedOperateActivity.this.qunzuInfo != null) {
								params.add(new ExtraNameValuePair("gid",
										String.valueOf(FeedOperateActivity.this.qunzuInfo.getId())));
							} else if (FeedOperateActivity.this.quanziList != null) {
								StringBuilder qzIds = new StringBuilder();
								for (Quanzi quanzi : FeedOperateActivity.this.quanziList) {
									if (!TextUtils.isEmpty(qzIds.toString())) {
										qzIds.append(",");
									}
									qzIds.append(quanzi.getQzId());
								}
								params.add(new ExtraNameValuePair("travel", qzIds.toString()));
							}
							// Chooses the upload URL, upload params and request URL per mode: 2
							// share, 3 and 4 feed reply, 7 message addition, 13 schedule reply, 8
							// link share, 9 and 10 packet share or reply, 18 approval reply, 5 and
							// 6 message reply, 1 speech and 17 task reply; any other mode leaves
							// requestUrl empty.
							String uploadUrl;
							List<List<ExtraNameValuePair>> uploadParamList;
							String requestUrl;
							if (FeedOperateActivity.this.mMode == 2) {
								int id = FeedOperateActivity.this.feedData.getId();
								params.add(new ExtraNameValuePair("fid", String.valueOf(id)));
								params.add(new ExtraNameValuePair("fromid",
										String.valueOf(FeedOperateActivity.this.feedData.getSourceId())));
								requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FEED,
										ESNConstants.RequestInterface.INVOKE_FEED_SHARE, null);
								uploadUrl = "";
								uploadParamList = null;
							} else if (FeedOperateActivity.this.mMode != 1 && FeedOperateActivity.this.mMode != 17) {
								if (FeedOperateActivity.this.mMode == 3) {
									uploadUrl = "";
									uploadParamList = null;
									// An upload step is prepared only when the editor holds files,
									// using the attachment param lists the editor builds.
									if (files.hasFile()) {
										uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
												ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
												FeedOperateActivity.this.crossSpaceId, null);
										uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
									}
									params.add(new ExtraNameValuePair("fid",
											String.valueOf(FeedOperateActivity.this.feedData.getId())));
									if (FeedOperateActivity.this.replyIdValue != -1) {
										params.add(new ExtraNameValuePair("rid",
												String.valueOf(FeedOperateActivity.this.replyIdValue)));
									}
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FEED,
											ESNConstants.RequestInterface.INVOKE_FEED_REPLY, null);
								} else if (FeedOperateActivity.this.mMode == 4) {
									params.add(new ExtraNameValuePair("fid", String.valueOf(FeedOperateActivity.this.feedId)));
									if (FeedOperateActivity.this.replyIdValue != -1) {
										params.add(new ExtraNameValuePair("rid",
												String.valueOf(FeedOperateActivity.this.replyIdValue)));
									}
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FEED,
											ESNConstants.RequestInterface.INVOKE_FEED_REPLY, null);
									uploadUrl = "";
									uploadParamList = null;
								} else if (FeedOperateActivity.this.mMode == 7) {
									params.add(new ExtraNameValuePair("id", FeedOperateActivity.this.shareInfo));
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.MESSAGE,
											ESNConstants.RequestInterface.INVOKE_MESSAGE_ADDITIONMESSAGE, null);
									uploadUrl = "";
									uploadParamList = null;
								} else if (FeedOperateActivity.this.mMode != 5 && FeedOperateActivity.this.mMode != 6) {
									if (FeedOperateActivity.this.mMode == 13) {
										uploadUrl = "";
										uploadParamList = null;
										if (files.hasFile()) {
											uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
													ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
													FeedOperateActivity.this.crossSpaceId, null);
											uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
										}
										params.add(new ExtraNameValuePair("rid", "" + FeedOperateActivity.this.replyIdValue));
										params.add(new ExtraNameValuePair("scheduleId", FeedOperateActivity.this.shareInfo));
										params.add(new ExtraNameValuePair("member_id",
												"" + FeedOperateActivity.this.getIntent()
												.getIntExtra("member_id", UserInfoManager.getInstance().getMuserId())));
										requestUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
												ESNConstants.RequestInterface.INVOKE_REPLY_SCHEDULE,
												FeedOperateActivity.this.crossSpaceId, null);
									} else if (FeedOperateActivity.this.mMode == 8) {
										uploadUrl = "";
										uploadParamList = null;
										if (files.hasFile()) {
											uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
													ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
													FeedOperateActivity.this.crossSpaceId, null);
											uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
										}
										if (FeedOperateActivity.this.qunzuInfo != null) {
											params.add(new ExtraNameValuePair("groupid",
													String.valueOf(FeedOperateActivity.this.qunzuInfo.getId())));
										}
										if (FeedOperateActivity.this.shareInfoArray != null
												&& FeedOperateActivity.this.shareInfoArray.length > 0) {
											// Reads indices 3 and 4 once the array is non-empty,
											// so mode 8 callers pass at least five entries.
											params.add(new ExtraNameValuePair("recomid", FeedOperateActivity.this.shareInfoArray[3]));
											params.add(new ExtraNameValuePair("classid",
													"" + FeedOperateActivity.this.shareInfoArray[4]));
										}
										params.add(new ExtraNameValuePair("muid",
												"" + UserInfoManager.getInstance().getMuserId()));
										params.add(new ExtraNameValuePair("url", "" + FeedOperateActivity.this.shareUrl));
										params.add(new ExtraNameValuePair("title", "" + FeedOperateActivity.this.shareTitle));
										if (StringUtil.isNotEmptyOrNull(FeedOperateActivity.this.shareImageUrl)) {
											params.add(new ExtraNameValuePair("img", "" + FeedOperateActivity.this.shareImageUrl));
										}
										requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.TOUTIAO,
												ESNConstants.RequestInterface.INVOKE_TOUTIAO_SAVESHARE, null);
									} else if (FeedOperateActivity.this.mMode == 9) {
										uploadUrl = "";
										uploadParamList = null;
										if (files.hasFile()) {
											uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
													ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
													FeedOperateActivity.this.crossSpaceId, null);
											uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
										}
										params.add(new ExtraNameValuePair("id", "" + FeedOperateActivity.this.redPacketInfo.getId()));
										requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.REDPACKET,
												ESNConstants.RequestInterface.INVOKE_RED_PACKET_SHARE, null);
									} else if (FeedOperateActivity.this.mMode == 10) {
										uploadUrl = "";
										uploadParamList = null;
										if (files.hasFile()) {
											uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
													ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
													FeedOperateActivity.this.crossSpaceId, null);
											uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
										}
										params.add(new ExtraNameValuePair("id", "" + FeedOperateActivity.this.redPacketInfo.getId()));
										requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.REDPACKET,
												ESNConstants.RequestInterface.INVOKE_RED_PACKET_REPLY, null);
									} else if (FeedOperateActivity.this.mMode == 18) {
										uploadUrl = "";
										uploadParamList = null;
										if (files.hasFile()) {
											uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
													ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
													FeedOperateActivity.this.crossSpaceId, null);
											uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
										}
										params.add(new ExtraNameValuePair("rid", "" + FeedOperateActivity.this.replyIdValue));
										params.add(new ExtraNameValuePair("approval_id", FeedOperateActivity.this.shareInfo));
										requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.APPROVAL,
												ESNConstants.RequestInterface.INVOKE_APPROVAL_REPLY, null);
									} else {
										uploadParamList = null;
										uploadUrl = "";
										requestUrl = "";
									}
								} else {
									uploadUrl = "";
									uploadParamList = null;
									if (files.hasFile()) {
										uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
												ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
												FeedOperateActivity.this.qz_id, null);
										uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
									}
									if (FeedOperateActivity.this.replyIdValue != -1) {
										params.add(new ExtraNameValuePair("rid", "" + FeedOperateActivity.this.replyIdValue));
									}
									params.add(new ExtraNameValuePair("id", FeedOperateActivity.this.shareInfo));
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.MESSAGE,
											ESNConstants.RequestInterface.INVOKE_MESSAGE_REPLYMESSAGE, null);
								}
							} else {
								uploadUrl = "";
								uploadParamList = null;
								if (files.hasFile()) {
									uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
											ESNConstants.RequestInterface.ACTION_UPLOAD_FILE,
											FeedOperateActivity.this.crossSpaceId, null);
									uploadParamList = FeedOperateActivity.this.mContentEditView.getAttachParamList();
								}
								if (FeedOperateActivity.this.mMode == 1) {
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.AGGREGATION,
											ESNConstants.RequestInterface.INVOKE_FEED_SPEECH, null);
								} else {
									params.add(new ExtraNameValuePair("rid", "" + FeedOperateActivity.this.replyIdValue));
									params.add(new ExtraNameValuePair("task_id", FeedOperateActivity.this.shareInfo));
									requestUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.TASK,
											ESNConstants.RequestInterface.INVOKE_TASK_REPLY, null);
								}
							}
							// With an empty requestUrl nothing is queued, yet the screen still
							// finishes with RESULT_OK below.
							if (!TextUtils.isEmpty(requestUrl)) {
								// 附件总大小不能超过100M
								if (files.getTotalSize() > 104857600L) {
									ToastUtil.showToast(FeedOperateActivity.this,
											FeedOperateActivity.this.getString(R.string.feed_file_passed_mac));
									break;
								}
								// createJob also writes a local feed or reply row; a null job (a
								// mode it does not build) stops the send without finishing.
								BaseJob job = FeedOperateActivity.this.createJob(files);
								if (job == null) {
									break;
								}
								// Mode 7 stores only the text as the draft's job data; the others
								// store the whole job object as JSON.
								String jobJson = FeedOperateActivity.this.mMode == 7 ? job.getContent() : GsonUtils.toJson(job);
								List<String> paramsList = new ArrayList<>();
								List<String> urlList = new ArrayList<>();
								String paramsJson;
								// Modes 2, 4 and 7 send one request, so params and URL stay
								// single; the other listed modes send a chain where paramsJson and
								// requestUrl become JSON arrays, for example mode 1 with images
								// gives URLs [upload, speech] and two matching param lists.
								if (FeedOperateActivity.this.mMode != 13 && FeedOperateActivity.this.mMode != 1
										&& FeedOperateActivity.this.mMode != 17 && FeedOperateActivity.this.mMode != 10
										&& FeedOperateActivity.this.mMode != 9 && FeedOperateActivity.this.mMode != 8
										&& FeedOperateActivity.this.mMode != 5 && FeedOperateActivity.this.mMode != 6
										&& FeedOperateActivity.this.mMode != 3 && FeedOperateActivity.this.mMode != 18) {
									paramsJson = GsonUtils.toJson(params);
								} else {
									// 先上传附件，再提交内容
									if (uploadParamList != null && uploadParamList.size() > 0) {
										paramsList.add(GsonUtils.toJson(uploadParamList));
										urlList.add(uploadUrl);
									}
									paramsList.add(GsonUtils.toJson(params));
									urlList.add(requestUrl);
									paramsJson = GsonUtils.toJson(paramsList);
									requestUrl = GsonUtils.toJson(urlList);
								}
								// The draft id defaults to the current time and is only stored in
								// DraftInfo when posting into the user's own space; otherwise that
								// timestamp is still used as the id in the broadcast, event and
								// job.
								long draftId = new Date().getTime();
								if (FeedOperateActivity.this.crossSpaceId == UserInfoManager.getInstance().getQzId()) {
									draftId = DraftInfo.insertDraft(FeedOperateActivity.this.mMode, job.getuKey(),
											System.currentTimeMillis(), 0L, jobJson, requestUrl, paramsJson, 0);
								}
								// Offline, no job is queued: a failure broadcast and a
								// FailedFeedOrMemailEvent carry the draft id and mode, and the
								// draft row is set to state 1.
								if (!NetWorkUtils.isConnectivity(FeedOperateActivity.this)) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.JOB_FAIL");
									intent.putExtra("error", Draft.getTypeDescFail(FeedOperateActivity.this.mMode));
									intent.putExtra("id", draftId);
									intent.putExtra("mode", FeedOperateActivity.this.mMode);
									YouPuApplication.getInstance().getBaseContext().sendBroadcast(intent);
									DraftInfo.updateDraft(draftId, 1);
									EventBus.getDefault()
											.post(new FailedFeedOrMemailEvent(job.getuKey(), FeedOperateActivity.this.mMode,
											draftId));
								} else {
									// Mode 13 queues a PostScheduleJob, mode 1 a
									// PostFeedOrMemailJob that also carries the shared file id,
									// and other modes a plain PostFeedOrMemailJob; each is given
									// DbInfo.File.getMaxId().
									AsyncAddJobCallback callback = new AsyncAddJobCallback(draftId);
									if (FeedOperateActivity.this.mMode == 13) {
										FeedOperateActivity.this.jobManager.addJobInBackground(
												new PostScheduleJob(FeedOperateActivity.this.mMode,
												"post_reply", job.getuKey(), draftId, requestUrl, paramsJson), callback);
									} else if (FeedOperateActivity.this.mMode == 1) {
										PostFeedOrMemailJob feedJob = new PostFeedOrMemailJob(FeedOperateActivity.this.mMode,
												"", job.getuKey(), draftId, requestUrl, paramsJson, DbInfo.File.getMaxId());
										if (FeedOperateActivity.this.shareFileModel != null) {
											feedJob.setShareFileId(FeedOperateActivity.this.shareFileModel.getFid());
										}
										FeedOperateActivity.this.jobManager.addJobInBackground(feedJob, callback);
									} else {
										int maxId = DbInfo.File.getMaxId();
										FeedOperateActivity.this.jobManager.addJobInBackground(
												new PostFeedOrMemailJob(FeedOperateActivity.this.mMode,
												"", job.getuKey(), draftId, requestUrl, paramsJson, maxId), callback);
									}
								}
							}
							// Finishes right away; sending continues in the job queue, so results
							// reach the user through the draft state and events, not this screen.
							FeedOperateActivity.this.setResult(RESULT_OK);
							FeedOperateActivity.this.finish();
							break;
						}
					default:
						break;
				}
			}
		};
	}

	/**
	 * Mode 19 returns the text at once when there are no attachments; otherwise the result is
	 * returned by the upload callbacks once every file is uploaded.
	 */
	private void finishReply() {
		if (mContentEditView.getAllAttachmentsCount() == 0) {
			returnReplyResult(sendContent, null);
		} else {
			uploadAttachments();
		}
	}

	/**
	 * Packs {content, files} into a Jmodel as JSON under the "content" extra; files is null
	 * without attachments, or maps img, audio, video and file to lists of H5File.
	 */
	private void returnReplyResult(String content, Map<String, Object> files) {
		Intent intent = new Intent();
		Map<String, Object> result = new HashMap<>();
		result.put("content", content);
		result.put("files", files);
		Jmodel jmodel = new Jmodel();
		jmodel.setData(result);
		intent.putExtra("content", jmodel.toJson());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Resets the failure flag and counter, then starts up to four groups, each on its own pool
	 * task, so the groups upload in parallel while files inside one group upload in order.
	 */
	private void uploadAttachments() {
		showProgressDialog("");
		isUploadFailed = false;
		uploadedCount = 0;
		String uploadUrl = MAsyncTask.createInvokeUrlWithQzId(ESNConstants.InvokeRequestCategory.FILESYS,
				ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, crossSpaceId, null);
		HashMap<String, Object> uploadedFiles = new HashMap<>();
		uploadAttachmentGroup(uploadedFiles, "img", uploadUrl, mContentEditView.getImageAttachParamList());
		uploadAttachmentGroup(uploadedFiles, "audio", uploadUrl, mContentEditView.getVoiceAttachParamList());
		uploadAttachmentGroup(uploadedFiles, "video", uploadUrl, mContentEditView.getVideoAttachParamList());
		uploadAttachmentGroup(uploadedFiles, "file", uploadUrl, mContentEditView.getFileAttachParamList());
	}

	private void uploadAttachmentGroup(final Map<String, Object> uploadedFiles, final String type,
			final String uploadUrl, final List<List<ExtraNameValuePair>> paramLists) {
		// An empty or null group is skipped, and a failure already recorded stops groups that have
		// not started yet.
		if (paramLists != null && paramLists.size() != 0 && !isUploadFailed) {
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final List<H5File> uploaded = new ArrayList<>();
					for (List<ExtraNameValuePair> pairs : paramLists) {
						if (FeedOperateActivity.this.isUploadFailed) {
							break;
						}
						int timeLengthIndex = 0;
						long timeLength = 0L;
						long fileSize = 0L;
						for (int i = 0; i < pairs.size(); i++) {
							ExtraNameValuePair pair = pairs.get(i);
							// The size recorded for each file is read from the local path in its
							// file_upload pair, not from the server reply.
							fileSize = "file_upload".equals(pair.getName()) ? FileUtil.getFileLongSize(pair.getValue()) : fileSize;
							// For audio, the timeLength pair gives the duration in seconds that is
							// later put on the H5File.
							if ("audio".equals(type) && "timeLength".equals(pair.getName())) {
								timeLength = Long.parseLong(pair.getValue());
								timeLengthIndex = i;
							}
						}
						// 语音时长不作为上传参数
						if ("audio".equals(type) && timeLengthIndex != 0) {
							pairs.remove(timeLengthIndex);
						}
						// The multipart post blocks this worker thread; its response is handled on
						// the main thread so the counter, the list and the result are touched from
						// one thread.
						final Jmodel jmodel = GsonUtils.getJmodel(UrlManager.doMultiPost(uploadUrl, pairs), FileInfo.class);
						final long uploadedFileSize = fileSize;
						final long uploadedTimeLength = timeLength;
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								if ("0".equals(jmodel.getError_code())) {
									FeedOperateActivity.this.uploadedCount++;
									FeedOperateActivity.this.addUploadedFile(uploaded, jmodel, uploadedFileSize,
											uploadedTimeLength);
									// A group's list enters the result map only when its size
									// equals the group's param list count, so a partly uploaded
									// group is never added.
									if (uploaded.size() == paramLists.size()) {
										uploadedFiles.put(type, uploaded);
									}
									// Completion is judged over all groups: with two images and
									// one voice, the third successful response returns the result,
									// whichever group finishes last.
									if (FeedOperateActivity.this.uploadedCount
											== FeedOperateActivity.this.mContentEditView.getAllAttachmentsCount()) {
										FeedOperateActivity.this.dismissProgressDialog();
										FeedOperateActivity.this.returnReplyResult(FeedOperateActivity.this.sendContent,
												uploadedFiles);
									}
								} else {
									// One failed response sets the flag, so every worker stops at
									// its next file, and the screen stays open with the error
									// shown.
									FeedOperateActivity.this.isUploadFailed = true;
									FeedOperateActivity.this.dismissProgressDialog();
									HttpResultUtil.showErrorByTipLevel(FeedOperateActivity.this.getApplicationContext(),
											jmodel);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Files with no data in the reply are skipped, which leaves that group's list one short and
	 * keeps it out of the result map.
	 */
	private List<H5File> addUploadedFile(List<H5File> files, Jmodel jmodel, long fileSize, long timeLength) {
		FileInfo data = (FileInfo) jmodel.getData();
		if (data != null) {
			data.setFilesize(fileSize);
			files.add(toH5File(data, timeLength));
		}
		return files;
	}

	private H5File toH5File(FileInfo info, long timeLength) {
		H5File file = new H5File();
		file.setFileSize(info.getFilesize());
		file.setFid(String.valueOf(info.getFid()));
		file.setFileName(info.getFname());
		file.setFileUrl(info.getPath());
		file.setTimeLength(timeLength);
		return file;
	}

	/**
	 * Stops speech recognition, unregisters the selection watcher and cancels autosave so neither
	 * the manager nor the timer keeps calling into this activity.
	 */
	@Override
	protected void onDestroy() {
		if (voiceRecognize != null) {
			voiceRecognize.stopRecognize();
		}
		if (selectManager != null) {
			selectManager.unregist(selectListener);
		}
		super.onDestroy();
		mTimer.cancel();
		mTimerTask.cancel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 16 continues the photo capture with tmpFile only when photoPath is set; code 18
			// matches requestCameraPermission; a denial of either shows the settings dialog.
			case 16:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (!TextUtils.isEmpty(photoPath)) {
						ToolsPagerView.finishPersimission(this, tmpFile, MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);
					}
					break;
				}
				ToolsPagerView.showSettingDialog(this);
				break;
			case 18:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCameraRecord();
					break;
				}
				ToolsPagerView.showSettingDialog(this);
				break;
			default:
				break;
		}
	}

	/**
	 * From API 23 both camera and microphone must be granted before recording; otherwise both are
	 * requested with code 18, and older versions start recording directly.
	 */
	public void requestCameraPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
				startCameraRecord();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 18);
			}
		} else {
			startCameraRecord();
		}
	}

	/**
	 * Runs every 15 s, on the nav back and on the back key; it skips topic screens and shares, and
	 * stores raw text (names, not ids), the files, group, location and @ map under getDraftKey.
	 */
	private void saveDraft() {
		try {
			if (TextUtils.isEmpty(topicTitle) && isShouldSaveDraft) {
				BaseJob job = new BaseJob();
				job.setContent(mContentEditView.getContent().toString());
				Files files = new Files();
				files.setImage(mContentEditView.getImages());
				files.setVideos(mContentEditView.getVideos());
				files.setAudios(mContentEditView.getVoices());
				files.setFile(mContentEditView.getAttachments());
				job.setFiles(files);
				FeedData data = new FeedData();
				if (qunzuInfo != null) {
					data.setGid(qunzuInfo.getId());
					data.setGname(qunzuInfo.getName());
					data.setGpub(qunzuInfo.isPub());
				}
				if (location != null) {
					GPSData gpsData = new GPSData();
					gpsData.setLon(location.getLongitude());
					gpsData.setLat(location.getLatitude());
					gpsData.setAddress(address);
					data.setSignGps(gpsData);
				}
				data.setAtUsers(selectedUsers);
				job.setExtra(data);
				int[] draftKey = getDraftKey();
				DbInfo.JobStateDraft.insertJob(draftKey[0], draftKey[1], job);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the local object the queued job carries: modes 1, 2, 8 and 9 make a FeedData, modes
	 * 3, 4, 5, 6, 10, 13, 17 and 18 a ReplyData, mode 7 a bare BaseJob; any other mode returns
	 * null.
	 */
	private BaseJob createJob(Files files) {
		BaseJob job = null;
		// A random UUID with dashes removed (32 hex characters) links the local row, the draft
		// record and the queued job.
		String uKey = UUID.randomUUID().toString().replaceAll("-", "");
		String content = ContentParser.atToStrWithMemberId(mContentEditView.getContent().toString(), selectedUsers).toString();
		if (mMode != 1 && mMode != 2 && mMode != 8 && mMode != 9) {
			if (mMode != 3 && mMode != 4 && mMode != 13 && mMode != 5 && mMode != 6 && mMode != 10 && mMode != 17 && mMode != 18) {
				if (mMode == 7) {
					job = new BaseJob();
					job.setuKey(uKey);
					job.setContent(content);
				}
			} else {
				ReplyData data = new ReplyData();
				data.setId(0);
				data.setuKey(uKey);
				data.setMuid(UserInfoManager.getInstance().getUserInfo().getMuid());
				data.setUname(UserInfoManager.getInstance().getUserInfo().getName());
				// The first avatar of the current user is used, so the user info has to hold at
				// least one.
				data.setAvatar(UserInfoManager.getInstance().getUserInfo().getAvatars()[0]);
				data.setClientType(4);
				data.setContent(content);
				data.setCreated(System.currentTimeMillis());
				data.setIsLocal(1);
				data.setFiles(files);
				// Each reply mode sets its parent id and its own type value; a mode 3 reply to a
				// reply gets the answer label and target name put before its text, and modes 17
				// and 18 set no type.
				switch (mMode) {
					case 3:
						data.setFid(feedData.getId());
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
							data.setContent(new StringBuilder()
									.append(getString(R.string.feed_answer_space))
									.append(TextUtils.isEmpty(this.targetName) ? "" : this.targetName).append(" \uff1a").append(content)
									.toString());
						} else {
							data.setContent(content);
						}
						data.setType(16);
						break;
					case 4:
						data.setFid(feedId);
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
						}
						data.setType(17);
						break;
					case 5:
						data.setFid(Integer.valueOf(shareInfo));
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
						}
						data.setType(80);
						break;
					case 6:
						data.setFid(Integer.valueOf(shareInfo));
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
						}
						data.setType(81);
						break;
					case 10:
						data.setFid(redPacketInfo.getId());
						data.setType(81);
						break;
					case 13:
						data.setFid(Integer.valueOf(shareInfo));
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
						}
						data.setType(82);
						break;
					case 17:
					case 18:
						data.setFid(Integer.valueOf(shareInfo));
						if (replyIdValue != -1) {
							data.setPrid(replyIdValue);
						}
						break;
					default:
						break;
				}
				data.setStatus(1);
				data.setMoreId(-1);
				// The reply row is written right away so the reply can be shown locally before the
				// server confirms it.
				DbInfo.Reply.insertReply(data.getFid(), 16, data);
				job = data;
			}
		} else {
			FeedData data = new FeedData();
			data.setuKey(uKey);
			data.setContent(content);
			if (qunzuInfo != null) {
				data.setGid(qunzuInfo.getId());
				data.setGname(qunzuInfo.getName());
				data.setGpub(qunzuInfo.isPub());
			}
			if (mMode == 2) {
				FeedData sFeed;
				if (feedData.getSFeed() != null && feedData.getSFeed().getId() > 0) {
					sFeed = feedData.getSFeed();
				} else {
					sFeed = feedData;
				}
				// Increments the share count on the source feed, which is the same object embedded
				// in the new forward.
				sFeed.setSNum(sFeed.getSNum() + 1);
				// A forward of a private feed, or one with no group chosen, inherits the original
				// feed's group.
				if (!feedData.getGpub() || qunzuInfo == null) {
					data.setGid(feedData.getGid());
					data.setGname(feedData.getGname());
				}
				data.setSourceId(sFeed.getSourceId());
				data.setSFeed(sFeed);
			} else if (mMode == 8) {
				if (shareInfoArray != null && shareInfoArray.length >= 3) {
					data.setHeadLineTitle(shareInfoArray[0]);
					data.setHeadLineContent(content);
					data.setHeadLineImage(shareInfoArray[1]);
					data.setHeadLineUrl(shareInfoArray[2]);
				}
			} else if (mMode == 9) {
				data.setId(redPacketInfo.getId());
			}
			data.setCreated(System.currentTimeMillis());
			data.setClientType(4);
			data.setMuid(UserInfoManager.getInstance().getUserInfo().getMuid());
			data.setUname(UserInfoManager.getInstance().getUserInfo().getName());
			data.setAvatar(UserInfoManager.getInstance().getUserInfo().getAvatars()[0]);
			data.setDeptname(UserInfoManager.getInstance().getUserInfo().getDeptName());
			// Without a group name the row shows the department name, unless it is empty or the
			// literal "null", and otherwise the space short name.
			if (TextUtils.isEmpty(data.getGname())) {
				if (!TextUtils.isEmpty(data.getDeptname()) && !"null".equals(data.getDeptname())) {
					data.setGname(data.getDeptname());
				} else {
					data.setGname(data.getQzShortName());
				}
			}
			data.setFiles(files);
			if (location != null) {
				GPSData gpsData = new GPSData();
				gpsData.setLon(location.getLongitude());
				gpsData.setLat(location.getLatitude());
				gpsData.setAddress(address);
				data.setSignGps(gpsData);
			}
			data.setStatus(1);
			data.setMoreId(-100);
			// The local feed row is written only for posts into the user's own space and not for a
			// shared file from origin 4; the parent id passed is feedData's id or 0.
			if (fromType != 4 && crossSpaceId == UserInfoManager.getInstance().getQzId()) {
				FeedInfo.insertFeed(data, -1, 8, feedData == null ? 0 : feedData.getId());
			}
			job = data;
		}
		return job;
	}

	/**
	 * 草稿的类型和关联id
	 */
	public int[] getDraftKey() {
		int[] draftKey = new int[2];
		switch (mMode) {
			case 1:
				draftKey[0] = 1;
				draftKey[1] = 0;
				break;
			case 2:
				draftKey[0] = 2;
				draftKey[1] = feedData.getId();
				break;
			case 3:
				draftKey[0] = 3;
				draftKey[1] = feedData.getId();
				break;
			case 4:
				draftKey[0] = 4;
				draftKey[1] = feedId;
				break;
			case 5:
				draftKey[0] = 5;
				draftKey[1] = Integer.valueOf(shareInfo);
				break;
			case 6:
				draftKey[0] = 6;
				draftKey[1] = Integer.valueOf(shareInfo);
				break;
			case 8:
				draftKey[0] = 8;
				// The mode 8 id comes from index 3 only when the array has more than four entries;
				// a text share from another app has no array and gets {8, 0}.
				if (shareInfoArray != null && shareInfoArray.length > 4) {
					draftKey[1] = Integer.valueOf(shareInfoArray[3]);
				}
				break;
			case 9:
				draftKey[0] = 9;
				draftKey[1] = redPacketInfo.getId();
				break;
			case 10:
				draftKey[0] = 10;
				draftKey[1] = redPacketInfo.getId();
				break;
			case 13:
				draftKey[0] = 13;
				draftKey[1] = Integer.valueOf(shareInfo);
				break;
			default:
				break;
		}
		return draftKey;
	}

	/**
	 * Opens the contact picker; inside a group it is limited to that group's members, and outside
	 * a group in modes 1, 2 and 3 it starts a broadcast selection whose picks arrive through the
	 * watcher instead of the activity result.
	 */
	@Override
	public void processAt() {
		int groupId = 0;
		Intent intent = new Intent(this, ContactsSelectActivity.class);
		intent.putExtra("nav_title", getString(R.string.select_contact));
		intent.putExtra("extra_scope", 3);
		intent.putExtra("extra_space_id", crossSpaceId);
		intent.putExtra("model", 65536);
		intent.putExtra("from_feed", true);
		boolean inGroup;
		// The picker is group-scoped when the feed has a group, in mode 5, or when a group is
		// chosen and its label is visible.
		if (feedData != null && feedData.getGid() > 0) {
			inGroup = true;
		} else {
			inGroup = false;
		}
		if (mMode == 5) {
			inGroup = true;
		}
		if (mQunzuTv.getVisibility() == View.VISIBLE && qunzuInfo != null) {
			inGroup = true;
		}
		selectInputId = null;
		if (!inGroup && (mMode == 1 || mMode == 2 || mMode == 3)) {
			ContactSelectInput input = ContactSelectInput.newInput();
			input.isAtAll = true;
			input.model = 65536;
			selectInputId = String.valueOf(System.currentTimeMillis());
			selectManager.startSelect(sessionId, selectInputId, input);
			intent.putExtra("extra_selector_id", selectInputId);
		}
		if (inGroup) {
			intent.setAction("intent.action.group.transfer");
			intent.putExtra("group_show_mode", 3);
			if (qunzuInfo != null) {
				// The chosen group wins over the feed's group; with neither, 0 is sent as groupid.
				groupId = qunzuInfo.getId();
			} else if (feedData != null) {
				groupId = feedData.getGid();
			}
			intent.putExtra("groupid", groupId);
		}
		switch (mMode) {
			case 5:
			case 6:
			case 7:
			case 13:
				{
					// Modes 5, 6, 7 and 13 restrict the choice to the list passed in as
					// email_info.
					intent.putStringArrayListExtra("selectable_contacts",
							getIntent().getStringArrayListExtra("email_info"));
					break;
				}
			default:
				break;
		}
		startActivityForResult(intent, REQUEST_AT);
	}

	@Override
	public void atDelete(String name) {
		// Called by the editor when an @name is removed, so that name's id is no longer sent.
		selectedUsers.remove(name);
	}

	@Override
	public void processTopic() {
		Intent intent = new Intent(this, HotTopicSelectActivity.class);
		intent.putExtra("crossSpaceId", crossSpaceId);
		startActivityForResult(intent, REQUEST_TOPIC);
	}

	@Override
	public void topicDelete(int index) {
		// Indices outside the list are ignored, which covers topics inserted by typing rather than
		// through the picker.
		if (topics != null && topics.size() > index) {
			topics.remove(index);
		}
	}

	@Override
	public void onExpressionSelected(int position, int count, String expression, String name) {
		// 最后一个为删除键
		if (position != count - 1) {
			mContentEditView.insertTextInEditor("" + expression);
		} else {
			mContentEditView.deleteEditTextCharSequence();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled topic pick is handed back to the editor; other cancelled results are
		// dropped, except REQUEST_AT, which handles its own cancel below.
		if (resultCode == RESULT_CANCELED && requestCode == REQUEST_TOPIC) {
			mContentEditView.addTopicString();
		} else if (resultCode != RESULT_CANCELED || requestCode == REQUEST_AT) {
			switch (requestCode) {
				case 1:
					if (intent != null && !"".equals(intent)) {
						// Except for a camera photo, images are cleared first because the album
						// was opened with the current images preselected.
						if (99 != resultCode) {
							mContentEditView.getImages().clear();
						}
						// Result code 99 is a camera photo: with nine images already it is
						// refused; otherwise videos are cleared and the photo is added.
						if (99 == resultCode) {
							if (mContentEditView.getImages() != null && mContentEditView.getImages().size() >= 9) {
								ToastUtil.showToast(context, getString(R.string.feed_pic_max_nine));
								break;
							}
							mContentEditView.getVideos().clear();
							mContentEditView.notifyDataSetChangedVideo();
							boolean original = intent.getBooleanExtra("IS_ORIGINAL", false);
							String cameraFilePath = intent.getStringExtra("CAMERA_FILE_PATH");
							mContentEditView.addImages(cameraFilePath, original);
							break;
						}
						// Result code 1 is a video: images and videos are both cleared and the
						// single video replaces them.
						if (1 == resultCode) {
							mContentEditView.getImages().clear();
							mContentEditView.notifyDataSetChangedImg();
							mContentEditView.getVideos().clear();
							mContentEditView.notifyDataSetChangedVideo();
							String videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
							intent.getLongExtra("EXTRA_VIDEO_DURITION", -1L);
							if (!TextUtils.isEmpty(videoPath)) {
								mContentEditView.addVideos(videoPath);
							}
							break;
						}
						// Any other result code carries the full album selection, so videos are
						// cleared and each photo is added back with its photo id.
						mContentEditView.getVideos().clear();
						mContentEditView.notifyDataSetChangedVideo();
						ArrayList<YYMediaItem> albumPhotos = (ArrayList<YYMediaItem>) intent.getSerializableExtra("ALBUM_PHOTOS");
						boolean original = intent.getBooleanExtra("IS_ORIGANL", false);
						new ArrayList<>();
						for (YYMediaItem item : albumPhotos) {
							mContentEditView.addImages(item.getMediaPath(), original, "" + item.getPhotoId());
						}
					}
					break;
				case 291:
					{
						// Camera record result: media_type 1 means a video that replaces all
						// images and videos; otherwise the photo is added to the gallery, checked
						// against the nine-image limit and added.
						int mediaType = intent.getIntExtra("media_type", 0);
						String mediaPath = intent.getStringExtra("media_path");
						if (!StringUtil.isEmptyOrNull(mediaPath)) {
							if (mediaType == 1) {
								mContentEditView.getImages().clear();
								mContentEditView.notifyDataSetChangedImg();
								mContentEditView.getVideos().clear();
								mContentEditView.addVideos(mediaPath);
								break;
							}
							BitmapUtils.insertImageFileToMedia(this, mediaPath, "image/jpeg");
							if (mContentEditView.getImages() != null && mContentEditView.getImages().size() >= 9) {
								ToastUtil.showToast(context, R.string.feed_pic_max_nine);
								break;
							}
							mContentEditView.getVideos().clear();
							mContentEditView.notifyDataSetChangedVideo();
							mContentEditView.addImage(mediaPath);
							toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
						}
						break;
					}
				case EditWithAttachmentView.REQUEST_CODE_SELECT_PICTURE:
					{
						String[] allPaths = intent.getStringArrayExtra("all_path");
						isOriginal = intent.getBooleanExtra("is_original", false);
						mContentEditView.getVideos().clear();
						mContentEditView.notifyDataSetChangedVideo();
						mContentEditView.addImages(allPaths, isOriginal);
						toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
						break;
					}
				case EditWithAttachmentView.REQUEST_CODE_PICTURE_EDIT:
					{
						ArrayList<String> imagePaths = intent.getStringArrayListExtra("data");
						// The image editor returns the full edited list, which replaces the
						// editor's images.
						mContentEditView.setImages(imagePaths);
						toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
						break;
					}
				case EditWithAttachmentView.REQUEST_CODE_VIDEO:
					{
						String[] allPaths = intent.getStringArrayExtra("all_path");
						int[] ids = intent.getIntArrayExtra("ids");
						mContentEditView.addVideos(ids, allPaths);
						break;
					}
				case REQUEST_TOPIC:
					{
						// A picked topic is inserted as "#topic# " and remembered, so topicDelete
						// can remove it by index.
						String topic = intent.getStringExtra("KEY_MODEL_TOPIC");
						mContentEditView.insertTextInEditor("#" + topic + "# ");
						if (topics == null) {
							topics = new ArrayList<>();
						}
						topics.add(topic);
						break;
					}
				case REQUEST_AT:
					if (resultCode == RESULT_CANCELED) {
						mContentEditView.addAtString();
						break;
					}
					// When a broadcast selection was started, the picks already arrived through
					// the watcher, so this intent is ignored; otherwise one picked name is
					// inserted and its result_id (0 when missing) stored.
					if (TextUtils.isEmpty(selectInputId)) {
						if (intent == null) {
							mContentEditView.addAtString();
							break;
						}
						String resultName = intent.getStringExtra("result_name");
						if (TextUtils.isEmpty(resultName)) {
							mContentEditView.addAtString();
							break;
						}
						String name = resultName.replaceAll(" ", "");
						mContentEditView.insertTextInEditor("@" + name + " ");
						selectedUsers.put(name, String.valueOf(intent.getIntExtra("result_id", 0)));
					}
					break;
				case REQUEST_GROUP_SELECT:
					// A null intent resets the scope to public and clears both the group and the
					// circles.
					if (intent == null) {
						qunzuInfo = null;
						quanziList = null;
						mQunzuTv.setText(getResources().getString(R.string.range_public));
						break;
					}
					try {
						String result = intent.getStringExtra("result");
						// The reply carries either result or group (one group, which clears the
						// circles) or qzs (a JSON circle list, which clears the group); circle
						// names are joined with spaces, for example "A B".
						if (!TextUtils.isEmpty(result)) {
							QunzuData data = qunzuInfo = QunzuData.newInstance(result);
							mQunzuTv.setText(data.getName());
							break;
						}
						String group = intent.getStringExtra("group");
						String qzs = intent.getStringExtra("qzs");
						if (!TextUtils.isEmpty(group)) {
							quanziList = null;
							QunzuData data = qunzuInfo = QunzuData.newInstance(group);
							mQunzuTv.setText(data.getName());
							break;
						}
						if (!TextUtils.isEmpty(qzs)) {
							qunzuInfo = null;
							quanziList = (List<Quanzi>) GsonUtils.toObject(qzs, new TypeToken<List<Quanzi>>() {}.getType());
							StringBuilder builder = new StringBuilder();
							for (Quanzi quanzi : quanziList) {
								if (!TextUtils.isEmpty(builder.toString())) {
									builder.append(" ");
								}
								builder.append(quanzi.getQzName());
							}
							mQunzuTv.setText(builder.toString());
						}
						break;
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				case REQUEST_ATTACHMENT:
					{
						ArrayList<String> attachmentPaths = intent.getStringArrayListExtra("data");
						mContentEditView.addAttachment(attachmentPaths.toArray(new String[0]), 7);
						break;
					}
				case REQUEST_LOCATION:
					if (intent != null) {
						address = intent.getStringExtra("addrstr");
						// Missing coordinates default to 0.0; the address text is shown and later
						// sent with lat and lon.
						double latitude = intent.getDoubleExtra("latitude", 0.0);
						double longitude = intent.getDoubleExtra("longitude", 0.0);
						location = new Location("");
						location.setLongitude(longitude);
						location.setLatitude(latitude);
						mPositionTv.setText(address);
					}
					break;
				case 4384:
					feedType = (TypeModel) intent.getSerializableExtra("data");
					if (feedType != null) {
						mTypeTv.setText(feedType.getTitle());
					}
					break;
				case PreviewImageActivity.OPEN_PREVIEW__REQUEST_CODE:
					if (RESULT_OK == resultCode) {
						String[] allPaths = intent.getStringArrayExtra("all_path");
						// Without all_path the preview returned the tools pager selection instead,
						// which is handed back to the pager and not to the editor.
						if (allPaths == null) {
							ArrayList selectedList = (ArrayList) intent.getSerializableExtra("selectedlist");
							if (selectedList != null) {
								toolsPagerView.setSelectedMedia(selectedList);
								toolsPagerView.updateMediaModels();
							}
							break;
						}
						mContentEditView.addImages(allPaths, isOriginal);
						toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
					}
					break;
				case MoreOptionClickListener.OPTION_CHOOSE_PICTURE_REQUEST_CODE:
					{
						String[] allPaths = intent.getStringArrayExtra("all_path");
						isOriginal = intent.getBooleanExtra("is_original", false);
						mContentEditView.addImages(allPaths, isOriginal);
						toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
						break;
					}
				case MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE:
					if (photoPath != null) {
						BitmapUtils.insertImageFileToMedia(this, photoPath, "image/jpeg");
						mContentEditView.getVideos().clear();
						mContentEditView.notifyDataSetChangedVideo();
						mContentEditView.addImage(photoPath);
						toolsPagerView.setSelectListSize(mContentEditView.getImages().size());
					}
					break;
				case MoreOptionClickListener.OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE:
					{
						// An empty path shows a toast; otherwise the file is attached with its
						// local name, size and detected type and no server id.
						String filePath = intent.getExtras().getString("filePath");
						if (TextUtils.isEmpty(filePath)) {
							Toast.makeText(this, R.string.feed_file_path_error, Toast.LENGTH_SHORT).show();
							break;
						}
						File file = new File(filePath);
						mContentEditView.addAttachment(new MemailFile(null, file.getName(), filePath, file.length(),
								FileUtil.getFileType(filePath)));
						break;
					}
				case MoreOptionClickListener.OPTION_CHOOSE_VIDEO_REQUEST_CODE:
					{
						String[] allPaths = intent.getStringArrayExtra("all_path");
						int[] ids = intent.getIntArrayExtra("ids");
						mContentEditView.addVideos(ids, allPaths);
						break;
					}
				case MoreOptionClickListener.OPTION_ADD_LOCATION_REQUEST_CODE:
					if (intent != null) {
						address = intent.getStringExtra("addrstr");
						double latitude = intent.getDoubleExtra("latitude", 0.0);
						double longitude = intent.getDoubleExtra("longitude", 0.0);
						location = new Location("");
						location.setLongitude(longitude);
						location.setLatitude(latitude);
						mPositionTv.setText(address);
					}
					break;
				case MoreOptionClickListener.OPTION_ADD_VOICE_REQUEST_CODE:
					if (intent != null) {
						String voicePath = intent.getStringExtra("voicePath");
						long voiceTime = intent.getLongExtra("voicetime", 0L);
						// The recorded duration is kept on the attachment's FvExtData.
						FvExtData data = new FvExtData();
						data.setTimeLong(voiceTime);
						mContentEditView.addAttachment(voicePath, 8, data);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {}

	/**
	 * Handles replies of MAsyncTask requests; error_code 0 shows a per-request success message and
	 * finishes the screen 1000 ms later, and only the speech request also deletes the draft.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, String result) {
		dismissProgressDialog();
		try {
			JSONObject object = new JSONObject(result);
			if (object.optInt("error_code", -1) == 0) {
				switch (ri) {
					case INVOKE_FEED_SPEECH:
						{
							showCustomDialog(getString(R.string.feed_create_success), 1000L);
							int[] draftKey = getDraftKey();
							DbInfo.JobStateDraft.deleteJob(draftKey[0], draftKey[1]);
							break;
						}
					case INVOKE_FEED_REPLY:
						showCustomDialog(getString(R.string.feed_answer_success), 1000L);
						break;
					case INVOKE_FEED_SHARE:
						showCustomDialog(getString(R.string.feed_share_success), 1000L);
						break;
					case INVOKE_REPLY_SCHEDULE:
						showCustomDialog(getString(R.string.feed_answer_success), 1000L);
						break;
					case INVOKE_MESSAGE_REPLYMESSAGE:
						showCustomDialog(getString(R.string.feed_answer_success), 1000L);
						break;
					case INVOKE_MESSAGE_ADDITIONMESSAGE:
						showCustomDialog(getString(R.string.feed_added_sucess), 1000L);
						break;
					case INVOKE_TOUTIAO_SAVESHARE:
						showCustomDialog(getString(R.string.feed_share_success), 1000L);
						break;
					case INVOKE_RED_PACKET_SHARE:
						showCustomDialog(getString(R.string.feed_flaunt_success), 1000L);
						break;
					case INVOKE_RED_PACKET_REPLY:
						showCustomDialog(getString(R.string.feed_msg_success), 1000L);
						break;
					default:
						break;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FeedOperateActivity.this.setResult(RESULT_OK);
						FeedOperateActivity.this.finish();
					}
				}, 1000L);
			} else {
				ToastUtil.showToast(mContext, object.optString("error_description"));
			}
		} catch (Exception e) {
			MLog.e(TAG, result);
			ToastUtil.showToast(mContext, result);
		}
	}

	/**
	 * Stores the mode, text, @ names and ids as two parallel lists, topics, files and the photo
	 * path for onRestoreInstanceState; nothing is stored before the editor exists.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (mContentEditView != null) {
			bundle.putInt("model", mMode);
			bundle.putString("content", mContentEditView.getContent().toString());
			if (selectedUsers != null) {
				ArrayList<String> memberNames = new ArrayList<>();
				ArrayList<String> memberIds = new ArrayList<>();
				for (Map.Entry<String, String> entry : selectedUsers.entrySet()) {
					memberNames.add(entry.getKey());
					memberIds.add(entry.getValue());
				}
				bundle.putStringArrayList("at_member_names", memberNames);
				bundle.putStringArrayList("at_member_ids", memberIds);
			}
			if (topics != null) {
				bundle.putStringArray("topics", topics.toArray(new String[0]));
			}
			Files files = new Files();
			files.setImage(mContentEditView.getImages());
			files.setVideos(mContentEditView.getVideos());
			files.setAudios(mContentEditView.getVoices());
			files.setFile(mContentEditView.getAttachments());
			bundle.putSerializable("files", files);
			bundle.putString("photo_path", photoPath);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The draft is saved and the back key is still handled normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRecognize(String text) {
		// Recognized speech is inserted into the editor text.
		mContentEditView.insertText(text);
	}

	private void startCameraRecord() {
		// The recorder's result returns with request code 291, handled in onActivityResult.
		startActivityForResult(new Intent(this, CameraRecordActivity.class), 291);
		overridePendingTransition(R.anim.activity_in_bottom, 0);
	}

	/**
	 * Receives the count as a string and parses it again; negative values are shown in red, others
	 * in grey.
	 */
	private void updateTextNum(String num) {
		countIndicatorTv.setText(num);
		if (Integer.valueOf(num).intValue() < 0) {
			countIndicatorTv.setTextColor(getResources().getColor(R.color.color_fa4f52));
		} else {
			countIndicatorTv.setTextColor(getResources().getColor(R.color.color_c2));
		}
	}

	/**
	 * Connects the generic more-option panel to this screen: diary, video recording and speech
	 * input.
	 */
	class FeedMoreOptionClickListener extends MoreOptionClickListener {
		public FeedMoreOptionClickListener(Activity activity, int optionMode) {
			super(activity, optionMode);
		}

		@Override
		public void onAddLog() {
			// Opens the diary page with the user's token and sn, and the current group id when one
			// is chosen.
			RedirectHelper.startWebBrowserForResult(delegateActivity,
					new StringBuilder().append(ESNConstants.DIARY_MODEL_URL).append("?token=")
					.append(UserInfoManager.getInstance().getAccessToken()).append("&sn=")
					.append(UserInfoManager.getInstance().getLoginInfo().getSn())
					.append(FeedOperateActivity.this.qunzuInfo == null ? "" : "&gid=" + FeedOperateActivity.this.qunzuInfo.getId())
					.toString(), true, 37127, true);
		}

		@Override
		public void onAddVideo() {
			FeedOperateActivity.this.requestCameraPermission();
		}

		@Override
		public void onSpeechInput() {
			super.onSpeechInput();
			// The recognizer is created once and reused, and onDestroy stops it.
			if (FeedOperateActivity.this.voiceRecognize == null) {
				FeedOperateActivity.this.voiceRecognize = new VoiceRecognize(FeedOperateActivity.this);
				FeedOperateActivity.this.voiceRecognize.setOnRecognizeListener(FeedOperateActivity.this);
			}
			FeedOperateActivity.this.voiceRecognize.startRecognize();
		}
	}

	/**
	 * 录音相关消息处理
	 */
	public static class VoiceHandler extends Handler {
		com.uraroji.garage.android.lame.a_2 recorder;
		SendMsgThread sendMsgThread;
		/**
		 * Time of the last record request, used by message 16 to space recordings apart.
		 */
		long lastRecordTime;
		private String recordPath = null;
		/**
		 * A weak reference lets a handler with queued messages outlive the activity; messages that
		 * arrive after the activity is collected are ignored.
		 */
		WeakReference<FeedOperateActivity> activityRef;

		public VoiceHandler(FeedOperateActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Drives recording by message code: 16 starts, 17 stops, 33 stops into the pending state,
		 * 23 cancels, 9 receives the finished file, 32 sends a pending file, and 24 and 25 update
		 * the time display.
		 */
		@Override
		public void handleMessage(Message message) {
			boolean isFile = false;
			FeedOperateActivity activity = activityRef.get();
			if (activity != null) {
				super.handleMessage(message);
				switch (message.what) {
					case 0:
						// Starts the panel's timer for the file that message 16 is recording.
						activity.voicePanelListener.startTimer(activity, recordPath);
						break;
					case 1:
						// Message 18 reposts itself every 300 ms until message 1 removes it.
						removeMessages(18);
						break;
					case 4:
						resetRecordState();
						ToastUtil.showToast(activity, R.string.record_no_permission);
						activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
						break;
					case 9:
						{
							activity.dismissProgressDialog();
							resetRecordState();
							String path = (String) message.obj;
							// The duration is stored by file name so message 32 can look it up
							// when a pending recording is sent.
							activity.voiceTimes.put(new File(path).getName(), activity.voicePanelListener.getTime());
							if (activity.isVoicePanelPending) {
								View playBtn = activity.voicePanelView.getPlayBtn();
								View sendBtn = activity.voicePanelView.getSendBtn();
								if (playBtn != null) {
									playBtn.setTag(R.id.voice_path, path);
									playBtn.setTag(R.id.voice_time,
											Integer.valueOf(activity.voicePanelListener.getTime()));
								}
								if (sendBtn != null) {
									sendBtn.setTag(R.id.voice_path, path);
									sendBtn.setTag(R.id.voice_time,
											Integer.valueOf(activity.voicePanelListener.getTime()));
								}
								break;
							}
							if (activity.isVoiceCancel) {
								File file = new File(path);
								if (file.exists()) {
									file.delete();
								}
								break;
							}
							int musicLength = Util.getMusicLength(activity, path);
							// A recording is attached only if the timer shows at least 1 s and the
							// file plays longer than 1000 ms; for example 1 s with 1200 ms is
							// added, 1 s with 800 ms shows the too-short toast.
							if (activity.voicePanelListener.getTime() >= 1 && musicLength > 1000) {
								addVoice(path, activity.voicePanelListener.getTime());
								break;
							}
							ToastUtil.showToast(activity, R.string.record_short_tip);
							activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
							break;
						}
					case 16:
						removeMessages(16);
						// 两次录音间隔需超过1秒
						if ((System.currentTimeMillis() - lastRecordTime) / 1000L > 1L) {
							if (recorder != null) {
								recorder.stop();
								recorder = null;
							}
							// Each recording gets a new .mp3 path in the reserved storage
							// directory, and a still-running recorder is stopped first.
							recordPath = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_ALARMS) + File.separator
									+ Util.createFileName(16) + ".mp3";
							recorder = new com.uraroji.garage.android.lame.a_2(recordPath, 8000);
							recorder.setHandle(this);
							recorder.start();
						} else {
							ToastUtil.showToast(activity, R.string.record_later);
							resetRecordState();
						}
						lastRecordTime = System.currentTimeMillis();
						break;
					case 17:
						{
							activity.isVoicePanelPending = false;
							activity.isVoiceCancel = false;
							removeCallbacks(activity.voicePanelListener.runnable);
							activity.voicePanelListener.runnable = null;
							removeMessages(16);
							if (recorder != null) {
								recorder.stop();
							}
							break;
						}
					case 18:
						{
							sendEmptyMessageDelayed(18, 300L);
							break;
						}
					case 19:
						if (sendMsgThread != null) {
							sendMsgThread.stopThread();
							sendMsgThread = null;
						}
						// A non-zero arg2 marks a file message, which picks the file-send request;
						// any running send thread is stopped before the new one starts.
						if (message.arg2 != 0) {
							isFile = true;
						}
						sendMsgThread = new SendMsgThread(message.arg1,
								isFile ? ESNConstants.RequestInterface.ACTION_SEND_FILE_MSG
								: ESNConstants.RequestInterface.ACTION_SEND_MSG, isFile, (List) message.obj, this);
						sendMsgThread.start();
						break;
					case 20:
						recorder.a(true);
						break;
					case 21:
						recorder.a(false);
						break;
					case 23:
						{
							removeCallbacks(activity.voicePanelListener.runnable);
							removeMessages(16);
							// The cancel flag makes the following message 9 delete the recorded
							// file instead of attaching it.
							activity.isVoiceCancel = true;
							if (recorder != null) {
								recorder.stop();
							}
							resetRecordState();
							break;
						}
					case 24:
						{
							int millis = message.arg1;
							int progress = message.arg2;
							activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(millis));
							activity.voicePanelView.updateProgress(progress);
							break;
						}
					case 25:
						{
							int millis = message.arg1;
							activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(millis));
							activity.voicePanelView.setState(VoicePanelView.STATE.PAUSE);
							break;
						}
					case 32:
						{
							activity.isVoicePanelPending = false;
							activity.isVoiceCancel = false;
							String path = (String) message.obj;
							if (TextUtils.isEmpty(path)) {
								ToastUtil.showToast(activity, R.string.record_later);
								activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
								break;
							}
							// The duration comes from the voiceTimes entry written when message 9
							// arrived for the same file name, and the same 1 s and 1000 ms
							// thresholds apply.
							int voiceTime = activity.voiceTimes.get(new File(path).getName());
							int musicLength = Util.getMusicLength(activity, path);
							if (voiceTime >= 1 && musicLength > 1000) {
								addVoice(path, voiceTime);
								break;
							}
							ToastUtil.showToast(activity, R.string.record_short_tip);
							break;
						}
					case 33:
						// A recording of at least 1 s is stopped into the pending state with its
						// time shown in the panel; a shorter one is dropped with the too-short
						// toast.
						if (activity.voicePanelListener.getTime() >= 1) {
							activity.voicePanelView.setState(VoicePanelView.STATE.PAUSE);
							int millis = activity.voicePanelListener.getTime() * 1000;
							activity.voicePanelView.setTime(Util.convertMilliSecondToMinute2(millis));
							activity.isVoicePanelPending = true;
							activity.isVoiceCancel = false;
							removeCallbacks(activity.voicePanelListener.runnable);
							removeMessages(16);
							if (recorder != null) {
								recorder.stop();
							}
							break;
						}
						ToastUtil.showToast(activity, R.string.record_short_tip);
						resetRecordState();
						activity.voicePanelListener.onCancleSend();
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Removes the panel timer's runnable; the panel returns to idle only when no recording is
		 * pending, so a pending recording keeps its paused display.
		 */
		public void resetRecordState() {
			FeedOperateActivity activity = activityRef.get();
			removeCallbacks(activity.voicePanelListener.runnable);
			activity.voicePanelListener.runnable = null;
			if (!activity.isVoicePanelPending) {
				activity.voicePanelView.setState(VoicePanelView.STATE.IDLE);
			}
		}

		/**
		 * Adds the file to the editor as a voice attachment of type audio with its duration in
		 * seconds.
		 */
		private void addVoice(String path, long timeLength) {
			FvExtData data = new FvExtData();
			data.setType("audio");
			data.setTimeLong(timeLength);
			activityRef.get().mContentEditView.addVoice(path, 8, data);
		}
	}
}
