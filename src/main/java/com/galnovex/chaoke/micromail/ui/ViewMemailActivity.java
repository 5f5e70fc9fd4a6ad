/*
 * Shows one micro-mail message with its sender, receivers, copy list, HTML body, attachments and
 * replies, and runs the actions offered on it. init reads the intent extras, then either shows a
 * JSON copy stored in MemberCache (parsed on a worker thread) or asks MemailApi for the message.
 * Server results come back through onPostExecute, which stores the message and adopts it only if
 * its id still equals `memailId`, then redraws the views and operation buttons. Buttons, header
 * rows and dialog items share one AntiFastClickListener: views tagged with an ActionTag go through
 * dispatchAction, and the others are matched by view id. Paging moves `messageIndex` through
 * `messageIds`, and most changing actions report back through setResult extras before finishing.
 * EventBus registration in init is paired with unregistration in onDestroy.
 */
package com.galnovex.chaoke.micromail.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.micromail.biz.api.GroupApi;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.MemberCache;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.selrivo.youpu.micromail.biz.draftmail.MailStatusDao;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.WVJBObject;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.attachment.GalnoVexJSBridge;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.BaseProviderHandler;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IBaseProvider;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.ImageViewWithTextBottom;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.PopupWindowBar;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.ErrorModel;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.MemailAddedUser;
import com.galnovex.chaoke.base.esn.vo.MemailAddition;
import com.galnovex.chaoke.base.esn.vo.MemailReply;
import com.galnovex.chaoke.base.esn.vo.MemailReplyInfo;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.micromail.R;
import com.galnovex.chaoke.micromail.adapter.MemailReplyAdapter;
import com.galnovex.chaoke.micromail.dispatch.MemailNavigator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看微邮详情
 */
public class ViewMemailActivity extends MFragmentActivity2 implements MAsyncTask.NewOnTaskListener,
		MAsyncTask.OnTaskListener, PopupWindowBar.PopupWindowBarListener {
	public static final String TAG = ViewMemailActivity.class.getSimpleName();
	private TextView titleView, copyerView, timeView;
	private NavBar navBar;
	private WebView webView;
	/**
	 * The message on screen; null until the first cache or network load arrives. dispatchAction
	 * returns early while it is null, which guards every action it starts.
	 */
	private Memail memail;
	private PullToRefreshScrollView refreshView;
	private ContentWithMutliAttachmentView contentView;
	private LinearLayout contentLayout, replyLayout, bodyLayout;
	private DialogAdapter operationDialog;
	/**
	 * Ids of the list the screen was opened from, fetched from MemberCache by mail type; may be
	 * null. `messageIndex` is a position in this list and drives the next and previous arrows.
	 */
	private List<String> messageIds;

	/**
	 * Set when a reply event arrives while the screen is not visible; onResume consumes it and
	 * reloads once.
	 */
	private boolean reloadOnResume;
	private MemailReplyAdapter replyAdapter;
	private ReplyOperationDialog replyDialog;
	private ImageView disturbIcon;
	/**
	 * Messages parsed from the persistent cache in this session, keyed by id. loadContent compares
	 * a fresh server copy against this entry to decide whether the body needs reloading.
	 */
	private Map<String, Memail> memailCache = new HashMap<String, Memail>();

	/**
	 * Id of the reply last tapped, set by onReplyClick and read by the reply dialog's reply and
	 * delete buttons.
	 */
	private String replyId;
	private TextView receiverView;
	/**
	 * Lazily built by getReceiverIds. updateMemailViews resets it to null, so a new message or a
	 * changed receiver list rebuilds it.
	 */
	private ArrayList<String> chatMembers;
	/**
	 * Keeps updateMemailViews from refetching replies on every redraw. Paging clears it so the
	 * next message gets its own replies.
	 */
	private boolean repliesLoaded;
	private View topNoticeView;
	private TextView topNoticeText;
	private ContactsSelectHelper contactsHelper;
	private TextView replyButton, secondButton, thirdButton;

	/**
	 * Folder type from the "mtype" extra; unsetMode when absent. getRole returns it directly,
	 * except for unsetMode and 5.
	 */
	private int mailType;
	private int folderId;
	private int messageIndex;

	/**
	 * Handler message codes: download progress, and a message forwarded from the page's JavaScript
	 * bridge.
	 */
	private static final int MSG_DOWNLOAD = 1;
	private static final int MSG_JS_CONTENT = 200;

	private MemailWebViewClient webClient;
	private SharedPreferences downloadPrefs;

	private ProgressDialog progressDialog;
	private int replierId;
	private String memailId;
	/**
	 * Default for the "mtype" extra, meaning the screen was opened without a folder type.
	 */
	private final int unsetMode = -1;

	/**
	 * Together with downloadDir, this names the file the handler opens once a download reports
	 * 100.
	 */
	String fileName;
	private String downloadDir;

	/**
	 * Writes the arguments into the extras that init reads back. With requestCode -1 any context
	 * can start the screen; any other code needs an Activity for startActivityForResult, and a
	 * non-Activity context throws. CLEAR_TOP reuses an instance already on the stack instead of
	 * adding a second one. The trailing varargs are not read.
	 */
	public static void start(Context context, String memail_id, int memail_type, int folder_id, String folder_name,
			int message_index, int requestCode, Object... obj) throws Exception {
		Intent intent = new Intent(context, ViewMemailActivity.class);
		intent.putExtra("mid", memail_id);
		intent.putExtra("mtype", memail_type);
		intent.putExtra("FOLDER_ID", folder_id);
		intent.putExtra("extra_message_index", message_index);
		intent.putExtra("FOLDER_NAME", folder_name);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (requestCode != -1) {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				throw new Exception("the context is not Activity");
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Supplies the left nav-bar text. Types 0 to 4 map to fixed string resources and 5 reads the
	 * FOLDER_NAME extra. Any other value, including unsetMode, yields an empty string.
	 */
	private String getFolderName(int memail_type) {
		String tip = "";
		switch (memail_type) {
		case 0:
			tip = getString(R.string.app_memail_inbox);
			break;
		case 1:
			tip = getString(R.string.app_memail_inbox_noread);
			break;
		case 2:
			tip = getString(R.string.app_memail_outbox);
			break;
		case 3:
			tip = getString(R.string.app_memail_draftbox);
			break;
		case 4:
			tip = getString(R.string.app_memail_deletedbox);
			break;
		case 5:
			tip = getIntent().getStringExtra("FOLDER_NAME");
			break;
		default:
			;
		}
		return tip;
	}

	/**
	 * The order matters here. `mailType` must be read before `messageIds`, and `messageIndex` and
	 * `messageIds` must both be set before updateNavButtons. The adapter and all listeners must
	 * exist before loading starts, because the load callbacks call updateMemailViews, which uses
	 * replyAdapter.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.app_memail_view);
		getWindow().setBackgroundDrawable(null);
		memailId = getIntent().getStringExtra("mid");
		mailType = getIntent().getIntExtra("mtype", -1);
		// May return null for a type with no stored list; updateNavButtons checks for this before
		// reading the size.
		messageIds = MemberCache.getInstance().getIds(mailType);
		folderId = getIntent().getIntExtra("FOLDER_ID", 0);
		String tip = getFolderName(mailType);
		messageIndex = getIntent().getIntExtra("extra_message_index", -1);
		navBar = (NavBar) findViewById(R.id.nav_bar);
		// Without a folder type the paging arrows are disabled. updateNavButtons then refines them
		// from `messageIndex`.
		if (mailType == unsetMode) {
			navBar.setRightMode(NavBar.RightMode.DISABLED);
		} else {
			navBar.setRightMode(NavBar.RightMode.BUTTON);
		}
		navBar.setOnClickListener(clickListener);
		navBar.setLeftText(tip);
		navBar.setLeftTvColor(ContextCompat.getColor(this, R.color.app_memail_bg));
		updateNavButtons();

		titleView = (TextView) findViewById(R.id.title_tv);
		disturbIcon = (ImageView) findViewById(R.id.memail_no_disturb_iv);
		disturbIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray_dark));
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-down reloads the message with TaskMessage what 2, which onPostExecute treats as
		// reload replies and redraw. Pull-up fetches the next page of replies.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				DataCollectionManager.getInstance().batchCollectionData("-2", "view", memailId);
				requestMemail(new MAsyncTask.TaskMessage(2, memailId));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// With no replies shown, the first page is requested from the current time and
				// replaces the list. Otherwise the created time of the last row is the cursor and
				// the page is appended, because clearData is false.
				if (replyAdapter.getCount() == 0) {
					loadReplies(true, System.currentTimeMillis(), 0);
				} else {
					MemailReply reply = (MemailReply) replyAdapter.getItem(replyAdapter.getCount() - 1);
					loadReplies(false, Long.valueOf(reply.getCreated()), 0);
				}
			}
		});

		receiverView = (TextView) findViewById(R.id.ll_add_contact);
		bodyLayout = (LinearLayout) findViewById(R.id.memail_content);
		copyerView = (TextView) findViewById(R.id.ll_memail_cc);
		((ImageView) findViewById(R.id.receiver_indicator))
				.setColorFilter(ContextCompat.getColor(this, R.color.app_memail_indicator));
		((ImageView) findViewById(R.id.cc_indicator))
				.setColorFilter(ContextCompat.getColor(this, R.color.app_memail_indicator));
		timeView = (TextView) findViewById(R.id.time_tv);
		contentLayout = (LinearLayout) findViewById(R.id.content_lt);
		contentView = (ContentWithMutliAttachmentView) findViewById(R.id.content_with_attachment);
		replyLayout = (LinearLayout) findViewById(R.id.ll_replay);
		// Must exist before the load below, since the first load result calls replyAdapter.setData
		// through updateMemailViews.
		replyAdapter = new MemailReplyAdapter(this, true, qz_id);

		findViewById(R.id.rl_memail_sender).setOnClickListener(clickListener);
		findViewById(R.id.rl_memail_receiver).setOnClickListener(clickListener);
		findViewById(R.id.rl_memail_copyer).setOnClickListener(clickListener);

		replyButton = (TextView) findViewById(R.id.memail_op1);
		findViewById(R.id.memail_op1).setOnClickListener(clickListener);
		secondButton = (TextView) findViewById(R.id.memail_op2);
		findViewById(R.id.memail_op2).setOnClickListener(clickListener);
		thirdButton = (TextView) findViewById(R.id.memail_op3);
		thirdButton.setOnClickListener(clickListener);
		findViewById(R.id.memail_op_more).setOnClickListener(clickListener);
		topNoticeView = findViewById(R.id.ll_top_message);
		topNoticeText = (TextView) findViewById(R.id.tv_content);
		((ImageView)findViewById(R.id.iv_close)).setColorFilter(Color.argb(127, 255, 255, 255));
		findViewById(R.id.iv_close).setOnClickListener(clickListener);
		// A stored copy is shown first, and loadFromCache then requests a fresh one. An id with no
		// stored copy goes straight to the network. The view is recorded for data collection on
		// both paths.
		if (isCached(memailId)) {
			loadFromCache(memailId);
		} else {
			DataCollectionManager.getInstance().batchCollectionData("-2", "view", memailId);
			requestMemail(null);
		}
		downloadPrefs = getSharedPreferences("download", MODE_PRIVATE);
		// Base directory for downloads; the handler appends fileName to it when a download
		// completes.
		downloadDir = Environment.getExternalStorageDirectory().getPath() + "/galnovex/";
		// Subscribes onEventMainThread to PostedFeedOrMemailEvent; onDestroy unsubscribes.
		EventBus.getDefault().register(this);
	}

	/**
	 * Stored as a view tag and read by dispatchAction. dismissAfterClick is true only for items
	 * inside the operation dialog, so that dialog closes before the action runs. The bottom
	 * buttons use false.
	 */
	private class ActionTag {
		private boolean dismissAfterClick;
		private String action;

		public ActionTag(boolean dismiss, String action) {
			this.dismissAfterClick = dismiss;
			this.action = action;
		}
	}

	/**
	 * Serves the nav bar, header rows, bottom buttons and both dialogs. Every click first passes
	 * the view's tag to dispatchAction, which ignores non-ActionTag tags. Then the view id is
	 * matched, so one view could trigger both paths.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			Object tag = v.getTag();
			dispatchAction(tag);

			HashMap<String, Object> map = new HashMap<String, Object>();
			if (v.getId() == R.id.nav_left_bt) { // 返回
				onBackPressed();
			} else if (v.getId() == R.id.nav_left_tv) { // 返回箭头
				onBackPressed();
			} else if (v.getId() == R.id.nav_right_bt) { // 下一页
				refreshView.getRefreshableView().scrollTo(0, 0);
				if (messageIndex != messageIds.size() - 1) {
					if (messageIndex != messageIds.size() - 1) {
						++messageIndex;
						memailId = messageIds.get(messageIndex);
						updateNavButtons();
					}
					if (!TextUtils.isEmpty(memailId)) {
						// Cleared so updateMemailViews fetches the replies of the newly selected
						// message.
						repliesLoaded = false;
						if (isCached(memailId)) {
							loadFromCache(memailId);
						} else {
							DataCollectionManager.getInstance().batchCollectionData("-2", "view", memailId);
							requestMemail(null);
						}
					} else {
						ToastUtil.showToast(context, "已经是最后一页");
					}
				}
			} else if (v.getId() == R.id.nav_right_bt2) { // 上一页
				// updateNavButtons makes this arrow unclickable at index 0. Otherwise it steps
				// back one position and loads that id from the cache or the network.
				refreshView.getRefreshableView().scrollTo(0, 0);
				if (messageIndex != 0) {
					--messageIndex;
					memailId = messageIds.get(messageIndex);
					updateNavButtons();
				}
				if (!TextUtils.isEmpty(memailId)) {
					repliesLoaded = false;
					if (isCached(memailId)) {
						loadFromCache(memailId);
					} else {
						DataCollectionManager.getInstance().batchCollectionData("-2", "view", memailId);
						requestMemail(null);
					}
				} else {
					ToastUtil.showToast(context, "已经是第一页");
				}
			} else if (v.getId() == R.id.memail_op_more) { // 更多
				// Rebuilt on each tap, so its visible items follow the current role and
				// do-not-disturb state.
				if (memail != null) {
					operationDialog = new MemailOperationDialog(ViewMemailActivity.this, this);
					operationDialog.showDialog();
				}
			} else if (v.getId() == R.id.sender_name) { // 发送者
				if (memail != null) {
					MemailNavigator.openContact(ViewMemailActivity.this, qz_id,
							Integer.valueOf(memail.getSend_member()));
				}
			} else if (v.getId() == R.id.rl_memail_sender) { // 冒泡发件人
				// Builds a one-member list from the sender fields of the message and stores it in
				// MemberCache slot 0 under the message id; MemailUsersActivity is passed that slot
				// as "type". It shares request code 19712 with the receiver row, so a RESULT_OK
				// result is handled by the receiver branch of onActivityResult.
				if (memail != null) {
					Intent intent = new Intent(context, MemailUsersActivity.class);
					List<Member> members = new ArrayList<Member>();
					Member member = new Member();
					member.setName(memail.getName());
					member.setAvatar(memail.getAvatar());
					member.setMember_id(memail.getSend_member());
					member.setHas_read(memail.senderHasRead() ? "1" : "0");
					members.add(member);
					MemberCache.getInstance().putMembers(0, memail.getId(),
							members);
					intent.putExtra("mid", memail.getId());
					intent.putExtra("msg_secret", 1);
					intent.putExtra("type", 0);
					intent.putExtra("sender_id", Integer.valueOf(memail.getSend_member()));
					intent.putExtra("qz_id", qz_id);
					startActivityForResult(intent, 19712);
				}
			} else if (v.getId() == R.id.rl_memail_receiver) { // 冒泡收件人
				if (memail != null) {
					Intent intent = new Intent(context, MemailUsersActivity.class);
					MemberCache.getInstance().putMembers(1,
							memail.getId(), memail.getMemberArr());
					intent.putExtra("mid", memail.getId());
					// Viewers other than the sender get the message's secret flag parsed as an
					// int; the sender gets 0. For example, secret "1" viewed by a receiver passes
					// 1.
					intent.putExtra(
							"msg_secret",
							UserInfoManager.getInstance().getMuserId() != Integer.valueOf(memail
									.getSend_member()) ? Integer.valueOf(memail.getSecret()) : 0);
					intent.putExtra("type", 1);
					intent.putExtra("sender_id", Integer.valueOf(memail.getSend_member()));
					intent.putExtra("qz_id", qz_id);
					startActivityForResult(intent,
							19712);
				}
			} else if (v.getId() == R.id.rl_memail_copyer) { // 冒泡抄送人
				if (memail != null) {
					Intent intent = new Intent(context, MemailUsersActivity.class);
					// Slot 2 holds the copy list. Request code 19713 makes onActivityResult
					// replace the copy members rather than the receivers.
					MemberCache.getInstance().putMembers(2,
							memail.getId(), memail.getCopyMemberArr());
					intent.putExtra("mid", memail.getId());
					intent.putExtra(
							"msg_secret",
							UserInfoManager.getInstance().getMuserId() != Integer.valueOf(memail
									.getSend_member()) ? Integer.valueOf(memail.getSecret()) : 0);
					intent.putExtra("type", 2);
					intent.putExtra("sender_id", Integer.valueOf(memail.getSend_member()));
					intent.putExtra("qz_id", qz_id);
					startActivityForResult(intent,
							19713);
				}
			} else if (v.getId() == R.id.dialog_cancel) { // 弹框取消
				operationDialog.dismissDialog();
			} else if (v.getId() == R.id.iv_close) { // 顶部通知框关闭
				topNoticeView.setVisibility(View.GONE);
			} else if (v.getId() == R.id.reply) { // 回复回复
				// openFeedOperate is called with mode 5 for a reply, 6 for a reply to a reply
				// (with the selected replyId) and 7 for an addition. onEventMainThread reacts to
				// events carrying the same mode numbers.
				MemailNavigator.openFeedOperate(ViewMemailActivity.this, qz_id, 6,
						memail.getId(), getReceiverIds(), Integer.valueOf(replyId), 0);
				dismissReplyDialog();
			} else if (v.getId() == R.id.delete) { // 删除回复
				deleteReply(replyId);
				dismissReplyDialog();
			} else if (v.getId() == R.id.cancel) { // 取消
				dismissReplyDialog();
			}
		}
	};

	/**
	 * Redraws everything from `memail`, which must be non-null. hidePage is passed on to
	 * loadContent. Replies are fetched only while repliesLoaded is false, and chatMembers is
	 * cleared so receiver ids are rebuilt from the current lists.
	 */
	private void updateMemailViews(boolean hidePage) {
		chatMembers = null;
		titleView.setText(TextUtils.isEmpty(memail.getTitle()) ? getString(R.string.app_memail_no_title)
				: memail.getTitle());
		if (!memail.canDisturb()) {
			disturbIcon.setVisibility(View.VISIBLE);
		} else {
			disturbIcon.setVisibility(View.GONE);
		}
		MemailAddedUser info = memail.getAdded_user_info();
		// The notice is made visible only here and hidden by its close button. The name is
		// coloured from index 0 to its length, so a 3-character name colours characters 0 to 2,
		// followed by a space and the content.
		if (info != null && !TextUtils.isEmpty(info.getContent())) {
			topNoticeView.setVisibility(View.VISIBLE);
			SpannableString ss = new SpannableString(info.getName() + " " + info.getContent());
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.memail_green)), 0, info.getName()
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			topNoticeText.setText(ss);
		}

		// Each name gets a leading space and a trailing comma, and trim removes only the outer
		// spaces. For example, names A and B give " A, B," and display as "A, B,".
		StringBuffer sb = new StringBuffer();
		for (Member member : memail.getMemberArr()) {
			sb.append(" ").append(member.getName()).append(",");
		}
		receiverView.setText(sb.toString().trim());
		sb = new StringBuffer();
		for (Member member : memail.getCopyMemberArr()) {
			sb.append(" ").append(member.getName()).append(",");
		}
		findViewById(R.id.rl_memail_copyer_top).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_memail_copyer).setVisibility(View.VISIBLE);
		copyerView.setText(sb.toString().trim());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(params);

		// With no content and no additions the body area is hidden; otherwise loadContent renders
		// it.
		if (TextUtils.isEmpty(memail.getContent()) && (memail.getAddition() == null || memail.getAddition().size() <= 0)) {
			bodyLayout.setVisibility(View.GONE);
		} else {
			loadContent(hidePage);
		}
		contentView.setQz_id(qz_id);
		contentView.setAllFile(memail.getFiles());
		// Clears the list and redraws it empty before asking for the first page from the current
		// time, so rows from a previous message do not stay on screen.
		if (!repliesLoaded) {
			replyAdapter.setData(null);
			showReplies();
			loadReplies(true, System.currentTimeMillis(), 0);
			repliesLoaded = true;
		}
		// The created time is in seconds and is scaled to milliseconds; for example, "1500"
		// becomes 1500000.
		timeView.setText(RelativeDateFormat.format(Long.parseLong(memail.getCreated()) * 1000));
		setText(R.id.sender_name, memail.getName() + "");
	}

	/**
	 * Renders only when `memail` has the current `memailId`, so a late response for another
	 * message does not replace the body. With hidePage true, and a cached copy whose content and
	 * additions match, it returns early and keeps the body already drawn from that copy.
	 */
	private void loadContent(boolean hidePage) {
		if (memail == null) {
			bodyLayout.setVisibility(View.GONE);
		} else {
			if (TextUtils.equals(memailId, memail.getId())) {
				if(hidePage && getCachedMemail() != null && isSameContent(getCachedMemail(), memail)){
					return;
				}
				// One WebView is created lazily and reused for every message shown here.
				// JavaScript is enabled because the bridge object and the bridge client depend on
				// it.
				if (webView == null) {
					webView = new WebView(this);
					webClient = new MemailWebViewClient(webView);
					webClient.enableLogging();
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new GalnoVexJSBridge(context, webView),
							"GalnoVexJSBridge");
					webView.setWebViewClient(webClient);
					webView.setWebChromeClient(chromeClient);
					webView.setBackgroundColor(Color.parseColor("#000000"));
					webView.setId(1);
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.setVerticalScrollBarEnabled(false);
				}
				// Each addition appends two line breaks, a bold heading with its relative time
				// (seconds times 1000) and then its content.
				String content = memail.getContent();
				for (MemailAddition addition : memail.getAddition() != null ? memail.getAddition()
						: new ArrayList<MemailAddition>()) {
					content += "</br></br><b>追加  " + RelativeDateFormat.format(addition.getTime() * 1000)
							+ "</b></br>" + addition.getContent();
				}
				// Wraps each URL that Util.isContaintUrl matches in a paragraph and an anchor. The
				// loop stops at the first URL ending in an image extension, so that URL and every
				// later one stay plain text, and appendTail copies the rest. For example, with
				// URLs u1, an image u2 and u3 in that order, only u1 is wrapped. quoteReplacement
				// keeps any $ or backslash in a URL from being read as a group reference.
				Matcher m = Util.isContaintUrl(content);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String url = content.substring(m.start(), m.end());
					// 遇到图片地址时停止转换链接
					if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg")
							|| url.endsWith(".gif")) {
						break;
					}
					m.appendReplacement(sb, Matcher.quoteReplacement("<p><a href=" + url + ">" + url + "</a></p>"));
				}
				m.appendTail(sb);
				content = sb.toString();
				// Removes page margins. The null base URL makes the HTML load as plain data with
				// UTF-8.
				content = "<body style='margin:0;padding:0;line-height:140%;'>" + content + "</body>";
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				// The reused WebView must be detached before it is added again, because adding a
				// view that already has a parent throws IllegalStateException.
				bodyLayout.removeAllViews();
				bodyLayout.addView(webView);
				bodyLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * True when the content strings are equal and either both addition lists are null or each
	 * contains all items of the other. Order and repeats are ignored, so [a, a, b] and [b, a]
	 * match, while null and an empty list do not. Matching depends on MemailAddition's equals.
	 */
	private boolean isSameContent(Memail memail1, Memail memail2) {
		String content1 = memail1.getContent();
		String content2 = memail2.getContent();

		List<MemailAddition> additions1 = memail1.getAddition();
		List<MemailAddition> additions2 = memail2.getAddition();

		return TextUtils.equals(content1, content2)
				&& (additions1 == null && additions2 == null || additions1 != null
						&& additions2 != null && additions1.containsAll(additions2)
						&& additions2.containsAll(additions1));
	}

	/**
	 * Folder types other than unsetMode and 5 are returned as they are. For those two, the role
	 * comes from the sender: 2 when the current user sent the message, else 0. For example, a
	 * message the user sent, opened from a custom folder (type 5), gets role 2.
	 */
	private int getRole() {
		if (mailType != unsetMode && mailType != 5) {
			return mailType;
		} else if (Integer.valueOf(memail.getSend_member()) == UserInfoManager
				.getInstance().getMuserId()) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Index -1 disables both arrows. Index 0 greys out and disables previous, and the last index
	 * greys out and disables next. With a single id at index 0, both are greyed.
	 */
	private void updateNavButtons() {
		if (messageIndex == -1) {
			navBar.setRightMode(NavBar.RightMode.DISABLED);
		} else {
			if (messageIndex == 0) {
				navBar.getRightBt2().setColorFilter(ContextCompat.getColor(this, R.color.gray_light_2));
				navBar.setRightBt2Clickable(false);
			} else {
				navBar.getRightBt2().setColorFilter(ContextCompat.getColor(this, R.color.app_memail_bg));
				navBar.setRightBt2Clickable(true);
			}
			if (messageIds != null) {
				if (messageIndex == messageIds.size() - 1) {
					navBar.getRightBt().setColorFilter(ContextCompat.getColor(this, R.color.gray_light_2));
					navBar.setRightBtClickable(false);
				} else {
					navBar.getRightBt().setColorFilter(ContextCompat.getColor(this, R.color.app_memail_bg));
					navBar.setRightBtClickable(true);
				}
			}
		}
	}

	/**
	 * 显示操作按钮的文案
	 * 
	 * @param memail
	 */
	private void updateOperationButtons(Memail memail) {
		if (memail == null) {
			return;
		}
		// Roles 0 and 1 get reply, a do-not-disturb toggle and move. Role 2 gets reply, add and
		// withdraw. Role 4 gets recover, then withdraw and forward for the sender, or leave
		// receivers plus forward or discussion for others. Any other role, such as 3, leaves the
		// buttons as they were.
		switch (getRole()) {
		case 0:
		case 1:
			replyButton.setText(R.string.app_memail_replay);
			replyButton.setTag(new ActionTag(false, "reply"));
			// canDisturb true means alerts are on, so the offered action is to turn on
			// do-not-disturb; false offers to cancel it.
			if (memail.canDisturb()) {
				secondButton.setText(R.string.app_memail_no_disturb);
			} else {
				secondButton.setText(R.string.app_memail_cancel_no_disturb);
			}
			secondButton.setTag(new ActionTag(false, "no_disturb"));
			thirdButton.setText(R.string.app_memail_move);
			thirdButton.setTag(new ActionTag(false, "move"));
			break;
		case 2:
			replyButton.setText(R.string.app_memail_replay);
			replyButton.setTag(new ActionTag(false, "reply"));
			secondButton.setText(R.string.app_memail_addto);
			secondButton.setTag(new ActionTag(false, "addto"));
			thirdButton.setText(R.string.app_memail_cancle);
			thirdButton.setTag(new ActionTag(false, "cancle"));
			break;
		case 4:
			replyButton.setText(R.string.app_memail_recover);
			replyButton.setTag(new ActionTag(false, "recover"));
			if (Integer.valueOf(memail.getSend_member()) == UserInfoManager
					.getInstance().getMuserId()) {
				secondButton.setText(R.string.app_memail_cancle);
				secondButton.setTag(new ActionTag(false, "cancle"));
				thirdButton.setText(R.string.app_memail_relay);
				thirdButton.setTag(new ActionTag(false, "transmit"));
			} else {
				secondButton.setText(R.string.app_memail_logout_receiver);
				secondButton.setTag(new ActionTag(false, "logout_receiver"));
				// A secret flag of "0" allows forwarding; any other value offers a discussion
				// group instead.
				if ("0".equals(memail.getSecret())) {
					thirdButton.setText(R.string.app_memail_relay);
					thirdButton.setTag(new ActionTag(false, "transmit"));
				} else {
					thirdButton.setText(R.string.app_memail_message);
					thirdButton.setTag(new ActionTag(false, "message"));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bottom action sheet whose layout holds every operation item. All items carry ActionTags with
	 * dismissAfterClick true and report to the activity's shared listener, so its cancel button is
	 * handled by the dialog_cancel id branch. Only the visibility of some items is changed per
	 * role; the rest keep the layout's defaults.
	 */
	class MemailOperationDialog extends DialogAdapter {
		private View.OnClickListener clickListener;

		public MemailOperationDialog(Context context, View.OnClickListener listener) {
			super(context);
			this.clickListener = listener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {
			Context context = getContext();
			LayoutInflater mInflater = LayoutInflater.from(context);
			View v = mInflater.inflate(R.layout.dialog_email_operation_new, null);
			// An alpha of 239 out of 255 leaves the sheet background about 94% opaque.
			v.findViewById(R.id.container).getBackground().setAlpha(239);
			View hs_bottom = v.findViewById(R.id.hs_bottom);
			View divider = v.findViewById(R.id.divider);
			Button cancel = (Button) v.findViewById(R.id.dialog_cancel);
			cancel.getBackground().setAlpha(239);
			ImageViewWithTextBottom dialog_transmit = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_transmit);
			ImageViewWithTextBottom dialog_message = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_message);
			ImageViewWithTextBottom dialog_call = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_call);
			ImageViewWithTextBottom dialog_task = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_task);
			ImageViewWithTextBottom dialog_log = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_log_top);
			ImageViewWithTextBottom dialog_delete = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_delete);
			ImageViewWithTextBottom dialog_disturb = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_disturb);
			ImageViewWithTextBottom movefolder = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_movefolder);
			ImageViewWithTextBottom thorough_delete = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_thorough_delete);
			ImageViewWithTextBottom dialog_log2 = (ImageViewWithTextBottom) v
					.findViewById(R.id.dialog_log_bottom);
			dialog_transmit.setTag(new ActionTag(true, "transmit"));
			dialog_message.setTag(new ActionTag(true, "message"));
			dialog_call.setTag(new ActionTag(true, "call"));
			dialog_task.setTag(new ActionTag(true, "task"));
			dialog_log.setTag(new ActionTag(true, "log"));
			dialog_delete.setTag(new ActionTag(true, "delete"));
			dialog_disturb.setTag(new ActionTag(true, "no_disturb"));
			movefolder.setTag(new ActionTag(true, "move"));
			// This item is tagged as leaving the receivers, not as plain delete.
			thorough_delete.setTag(new ActionTag(true, "logout_receiver"));
			dialog_log2.setTag(new ActionTag(true, "log"));
			dialog_transmit.setOnClickListener(clickListener);
			dialog_delete.setOnClickListener(clickListener);
			dialog_disturb.setOnClickListener(clickListener);
			thorough_delete.setOnClickListener(clickListener);
			dialog_log.setOnClickListener(clickListener);
			movefolder.setOnClickListener(clickListener);
			dialog_task.setOnClickListener(clickListener);
			dialog_call.setOnClickListener(clickListener);
			dialog_message.setOnClickListener(clickListener);
			dialog_log2.setOnClickListener(clickListener);
			cancel.setOnClickListener(clickListener);

			// Roles 0 and 1 show forward only for non-secret mail and always show leave receivers.
			// Role 2 shows forward, move and a labelled do-not-disturb item. Role 4 hides
			// discussion for a secret mail the user did not send and hides the bottom row.
			switch (getRole()) {
			case 0:
			case 1:
				if (memail.getSecret().equals("0")) {
					dialog_transmit.setVisibility(View.VISIBLE);
				} else {
					dialog_transmit.setVisibility(View.GONE);
				}
				thorough_delete.setVisibility(View.VISIBLE);
				break;
			case 2:
				dialog_transmit.setVisibility(View.VISIBLE);
				dialog_disturb.setVisibility(View.VISIBLE);
				if (memail.canDisturb()) {
					dialog_disturb.setText(R.string.app_memail_no_disturb);
				} else {
					dialog_disturb.setText(R.string.app_memail_cancel_no_disturb);
				}
				movefolder.setVisibility(View.VISIBLE);
				break;
			case 4:
				if (Integer.valueOf(memail.getSend_member()) != UserInfoManager.getInstance().getMuserId()
						&& !memail.getSecret().equals("0")) {
					dialog_message.setVisibility(View.GONE);
				}
				dialog_log.setVisibility(View.VISIBLE);
				hs_bottom.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return v;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}
	}

	/**
	 * Sheet for a tapped reply. The author of the reply sees delete only. Others see reply, plus
	 * delete when the current user is an admin of the current qz.
	 */
	class ReplyOperationDialog extends DialogAdapter {
		private View.OnClickListener clickListener;

		public ReplyOperationDialog(Context context, View.OnClickListener listener) {
			super(context);
			this.clickListener = listener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {
			Context context = getContext();
			LayoutInflater mInflater = LayoutInflater.from(context);
			View v = mInflater.inflate(R.layout.app_memail_dialog_reply, null);

			Button reply = (Button) v.findViewById(R.id.reply);
			Button delete = (Button) v.findViewById(R.id.delete);
			Button cancel = (Button) v.findViewById(R.id.cancel);

			reply.setOnClickListener(clickListener);
			delete.setOnClickListener(clickListener);
			cancel.setOnClickListener(clickListener);
			// replierId is set by onReplyClick before this dialog is built.
			if (UserInfoManager.getInstance().getMuserId() == replierId) {
				reply.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
			} else {
				if (QzCacheManager.getInstance().isQzAdmin(UserInfoManager.getInstance().getQzId())) {
					reply.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
				} else {
					reply.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
				}
			}
			return v;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}
	}

	/**
	 * 处理微邮操作
	 * 
	 * @param object
	 */
	private void dispatchAction(Object object) {
		// Returns for a null message or a tag that is not an ActionTag, so clickListener can pass
		// every view's tag here.
		if (memail == null) {
			return;
		}
		if(!(object instanceof ActionTag)){
			return;
		}
		ActionTag actionTag = (ActionTag)object;
		boolean dismiss = actionTag.dismissAfterClick;
		String action = actionTag.action;
		// Only items from the operation dialog request dismissal; the bottom buttons pass false
		// and never touch operationDialog.
		if (dismiss) {
			operationDialog.dismissDialog();
		}
		if (TextUtils.equals(action, "reply")) { // 回复
			MemailNavigator.openFeedOperate(this, qz_id, 5,
					memail.getId(), getReceiverIds(), -1, 0);
		} else if (TextUtils.equals(action, "addto")) { // 追加
			openAddTo();
		} else if (TextUtils.equals(action, "cancle")) { // 撤销
			// Confirm types are 0 to withdraw, 1 to leave the receivers and 2 to delete.
			showDeleteConfirm(0);
		} else if (TextUtils.equals(action, "no_disturb")) { // 设置免打扰
			toggleDisturb();
		} else if (TextUtils.equals(action, "move")) { // 移动至文件夹
			chooseFolder();
		} else if (TextUtils.equals(action, "recover")) { // 恢复
			restoreMemail();
		} else if (TextUtils.equals(action, "transmit")) { // 转发
			forwardMemail();
		} else if (TextUtils.equals(action, "logout_receiver")) { // 退出接收人
			showDeleteConfirm(1);
		} else if (TextUtils.equals(action, "log")) { // 查看日志
			openLog();
		} else if (TextUtils.equals(action, "message")) { // 发起讨论组
			// The count comes from getReceiverIds, which excludes the current user and includes
			// the sender. Up to 30 asks for confirmation. Above 30, only the sender may confirm
			// and others get a notice only. For example, 31 ids viewed by a receiver shows just
			// the acknowledge button.
			int userCount = getReceiverIds().size();
			String message = null;
			boolean needConfirm = false;
			if (userCount <= 30) {
				message = getString(R.string.app_memail_confirm_to_chat);
				needConfirm = true;
			} else {
				if (Integer.valueOf(memail.getSend_member()) == UserInfoManager
						.getInstance().getMuserId()) {
					message = getString(R.string.app_memail_confirm_to_chat_exceed_30);
					needConfirm = true;
				} else {
					message = getString(R.string.app_memail_disable_chat_exceed_30);
				}
			}
			showChatConfirm(message, needConfirm);
		} else if (TextUtils.equals(action, "call")) { // 发起语音聊天
			UserData data = UserInfoManager.getInstance().getUserInfo();
			// A user without a bound phone is sent to the phone-binding flow under request code 2.
			// onActivityResult then restarts selectChatMembers on RESULT_OK. Null user data skips
			// this check.
			if (data != null && !data.isPhoneBind()) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_phone_bind", data.isPhoneBind());
				bundle.putString("phone_number", data.getMobilePhone());
				bundle.putString("action", "dudu");
				bundle.putBoolean("isForResult", true);
				DispatchManager.getInstance().dispatchEvent(
						DispatchAction.BIND_PHONE, this, bundle, new IJumpCallBack() {

							@Override
							public void onJump(Intent intent) {
								startActivityForResult(intent, 2);
							}
						});
				return;
			}
			selectChatMembers();
		} else if (TextUtils.equals(action, "task")) { // 冒泡转任务
			MemailNavigator.editMemail(this, qz_id, memail);
		} else if (TextUtils.equals(action, "delete")) { // 刪除
			showDeleteConfirm(2);
		}
	}

	/**
	 * Opens the compose screen with the message id and model 23.
	 */
	private void forwardMemail() {
		Intent intent = new Intent(context, AddMemailActivity.class);
		intent.putExtra("mid", memail.getId());
		intent.putExtra("model", 23);
		intent.putExtra("qz_id", qz_id);
		startActivity(intent);
	}

	/**
	 * Request code 19714 returns the chosen folder; onActivityResult moves the message only for a
	 * non-zero folder id.
	 */
	private void chooseFolder() {
		Intent intent = new Intent(this, MemailDirListActivity.class);
		intent.putExtra("select_mode", true);
		intent.putExtra("current_dir_id", folderId);
		intent.putExtra("qz_id", qz_id);
		startActivityForResult(intent, 19714);
	}

	/**
	 * Receivers are rebuilt from the strings produced by getReceiverIds, and the current user is
	 * preselected, with at most 9 selected. The callback keeps only people with a valid mobile or
	 * telephone number and starts a call. An empty selection, or nobody with a number, does
	 * nothing. A JSONException ends the flow without a message.
	 */
	private void selectChatMembers() {
		List<ISelectUser> receivers = new ArrayList<ISelectUser>();
		try {
			for (String receiver : getReceiverIds()) {
				receivers.add(UserData.newInstance(receiver).toISelectUser());
			}
			ArrayList<ISelectUser> selected = new ArrayList<ISelectUser>();
			selected.add(UserInfoManager.getInstance().getUserInfo().toISelectUser());
			if (contactsHelper == null) {
				contactsHelper = new ContactsSelectHelper();
			}
			ContactSelectInput input = ContactSelectInput.newInput();
			input.action = "intent.action.talk";
			input.navColor = getResources().getColor(R.color.nav_bg_memail);
			input.model = 1;
			input.maxNum = 9;
			input.selectableDatas = receivers;
			input.initSelectDatas = selected;
			input.fromType = 0;
			input.selectedDel = false;
			contactsHelper.startSelectUser(this, qz_id,
					String.valueOf(System.currentTimeMillis()), input,
					new ICallback() {

						@Override
						public void onResult(Object obj) {
							List<ISelectUser> data = (List<ISelectUser>) obj;
							handleSelectedUsers(data);
						}

						public void handleSelectedUsers(List<ISelectUser> data) {

							if (data == null || data.size() == 0) {
								return;
							}
							try {
								ArrayList<TalkMember> members = new ArrayList<TalkMember>();
								for (ISelectUser item : data) {
									TalkMember member = new TalkMember();
									UserData userData = UserData.newInstance(item);
									if (!Util.isMobileNum(userData.getMobilePhone())
											&& !Util.isTelNum(userData.getMobilePhone())) {
										continue;
									}
									member.setId(userData.getId());
									member.setName(userData.getName());
									// Uses the first avatar, so getAvatars must return at least
									// one entry.
									member.setAvatar(userData.getAvatars()[0]);
									member.setPhone(userData.getMobilePhone());
									member.setMemberType(0);
									members.add(member);
								}
								if (members.size() == 0) {
									return;
								}

								MemailNavigator.startTalkCall(ViewMemailActivity.this, qz_id,
										1, members);
							} catch (JSONException e) {
							}
						}
					});
		} catch (JSONException e) {
		}
	}

	/**
	 * Creates a discussion with type "55" for this message. On success it opens the chat through
	 * the base provider, if one is registered.
	 */
	private void startDiscussion() {
		GroupApi.createDiscussion(qz_id, "55", memail.getId(),
				new ResultCallback2() {

					@Override
					public void onResponse(Jmodel jModel) {
						HttpResultUtil.showErrorByTipLevel(ViewMemailActivity.this, jModel);
					}

					@Override
					public void onSuccess(Object t) {
						IBaseProvider dialogProvider = BaseProviderHandler.getInstance().getBaseProvider();
						if (dialogProvider != null) {
							dialogProvider.startDiscussionChat(ViewMemailActivity.this, "55",
									memail.getId());
						}
					}
				});
	}

	/**
	 * Without a positive action the dialog only has an acknowledge button. With one, confirm
	 * closes the dialog and calls startDiscussion.
	 */
	private void showChatConfirm(String message, boolean hasPositive) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		if (!hasPositive) {
			builder.setNeutralButton(R.string.i_know, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startDiscussion();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * Bridge messages from the page are posted to the activity handler as MSG_JS_CONTENT, so they
	 * are handled on the thread that created the handler, here the main thread.
	 */
	public class MemailWebViewClient extends WVJBWebViewClient {
		public MemailWebViewClient(WebView webView) {
			super(webView, new WVJBWebViewClient.WVJBHandler() {
				@Override
				public void request(WVJBObject data) {
					Message msg = handler.obtainMessage();
					msg.obj = data;
					msg.what = MSG_JS_CONTENT;
					handler.sendMessage(msg);
				}
			});
			enableLogging();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
			// Cancels the load on any SSL error.
			handler.cancel();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		/**
		 * Always returns true, so the WebView never navigates by itself. Bridge URLs containing
		 * the queue marker flush the message queue, http and https links open in an external
		 * browser, and other schemes are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("wvjbscheme")) {
				if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
					flushMessageQueue();
				}
			} else if (url.startsWith("http")) {
				RedirectHelper.startWebBrowser(view.getContext(), url, false);
			}
			return true;
		}
	}

	/**
	 * Chrome client for the body WebView: geolocation is refused, and JavaScript alerts become a
	 * native dialog.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		@TargetApi(21)
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {

			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Denies geolocation to every origin and does not remember the decision.
			callback.invoke(origin, false, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
			view.requestFocus();
		}

		// Shows the page's alert text in a dialog that cannot be cancelled; the page is unblocked
		// only when OK calls result.confirm.
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			android.app.AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();
			return true;
		};

		@Override
		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Created during field initialisation on the main thread, so it runs there. MSG_DOWNLOAD
	 * carries a percentage in arg1, and at 100 the file under downloadDir is opened.
	 * MSG_JS_CONTENT expects a JSONObject with "function"; only "viewUser" is handled, opening the
	 * contact from parameters.member_id.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWNLOAD) {
				progressDialog.setProgress(msg.arg1);
				if (msg.arg1 == 100) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// 下载完毕后，打开文件
					Intent intent = FileUtil.openFile(downloadDir + fileName);
					startActivity(intent);
				}
			} else if (msg.what == MSG_JS_CONTENT) {
				WVJBObject data = (WVJBObject) msg.obj;
				Object object = data.getObject();
				JSONObject body = (JSONObject) object;
				String function = body.optString("function");
				if ("viewUser".equals(function)) {
					JSONObject json = body.optJSONObject("parameters");
					int memberId = json.optInt("member_id");
					MemailNavigator.openContact(ViewMemailActivity.this, qz_id, memberId);
				}
			}
		};
	};

	/**
	 * Returns the cached list when present. Otherwise it joins receivers and copy members, skips
	 * the current user, adds the sender unless that is the user, and stores each person as
	 * UserData.toString. For example, receivers [me, A], copies [B] and sender C give [A, B, C].
	 * Duplicates are kept, and a JSONException leaves the partial list cached.
	 */
	private ArrayList<String> getReceiverIds() {
		if (this.chatMembers != null) {
			return this.chatMembers;
		}
		List<Member> members = new ArrayList<Member>();
		members.addAll(memail.getMemberArr());
		members.addAll(memail.getCopyMemberArr());
		this.chatMembers = new ArrayList<String>();
		try {
			for (Member member : members) {
				if(Integer.valueOf(member.getMember_id()) == UserInfoManager.getInstance().getMuserId()){
					continue;
				}
				this.chatMembers.add(UserData.newInstance(
						Integer.valueOf(member.getMember_id()),
						member.getMobile(),
						member.getName(),
						member.getAvatar()
						).toString());
			}
			if (Integer.valueOf(memail.getSend_member()) != UserInfoManager.getInstance().getMuserId()) {
				this.chatMembers.add(UserData.newInstance(Integer.valueOf(memail.getSend_member()),
						memail.getMobile(),
						memail.getName(),
						memail.getAvatar()
						).toString());
			}
		} catch (JSONException e) {
		}

		return this.chatMembers;
	}

	/**
	 * Required by PopupWindowBarListener; no popup items are handled here.
	 */
	@Override
	public void onPopupItem(int position) {
	}

	/**
	 * Taps are ignored in role 4. Otherwise the reply's id and author are stored before the dialog
	 * is built, because the dialog reads both.
	 */
	private void onReplyClick(MemailReplyAdapter adapter, int position) {
		// 回收站中的邮件，回复不能点击
		if (getRole() != 4) {
			MemailReply reply = (MemailReply) adapter.getItem(position);
			replyId = reply.getId();
			replierId = Integer.valueOf(reply.getMember_id());
			showReplyDialog();
		}
	}

	private void showReplyDialog() {
		replyDialog = new ReplyOperationDialog(this, clickListener);
		replyDialog.showDialog();
	}

	private void dismissReplyDialog() {
		if (replyDialog != null && replyDialog.isShow()) {
			replyDialog.dismissDialog();
		}
	}

	/**
	 * On success the reply is removed from the adapter and the rows are rebuilt. The count drops
	 * by one with a floor of zero: "3" becomes 2, and "0" stays 0. onResponse closes the progress
	 * dialog, ends the pull refresh and shows any error at its tip level.
	 */
	private void deleteReply(final String replyId) {
		MemailApi.deleteReply(qz_id, replyId,
				new ResultCallback2() {
					@Override
					public void onResponse(Jmodel jModel) {
						dismissProgressDialog();
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
						HttpResultUtil.showErrorByTipLevel(context, jModel);
					}

					@Override
					public void onSuccess(Object t) {
						ToastUtil.showToast(context, "回复删除成功");
						replyAdapter.removeReply(Integer.valueOf(replyId));
						showReplies();
						int replyCount = Integer.valueOf(memail.getReply_num());
						if (replyCount > 0) {
							replyCount--;
						} else {
							replyCount = 0;
						}
						updateReplyCount(replyCount);
					}
				});
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
	}

	/**
	 * Handles string results for leave-receivers, withdraw and mark-read requests. The first two
	 * report a deletion to the caller; mark-read does not.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface,
			String result) {
		dismissProgressDialog();
		switch (requestInterface) {
		case INVOKE_MESSAGE_DELETEMESSAGE:
			handleDeleteResult(result, "退出收件人成功", true);
			break;
		case INVOKE_MESSAGE_CANCLE:
			handleDeleteResult(result, "撤销成功", true);
			break;
		case INVOKE_MESSAGE_READMESSAGE:
			handleDeleteResult(result, "标记成功", false);
			break;
		}

	}

	/**
	 * Error code "0" shows the tip, returns RESULT_OK with had_delete and the message id, and
	 * finishes. Any other code shows the server's description and stays open.
	 */
	private void handleDeleteResult(String jsonStr, String tip, boolean notifyDeleted) {
		ErrorModel err = GsonUtils.toObject(jsonStr, ErrorModel.class);
		if (err.getError_code().equals("0")) {
			ToastUtil.showToast(context, tip);
			Intent intent = new Intent();
			intent.putExtra("had_delete", notifyDeleted);
			intent.putExtra("memail_id", Integer.valueOf(memail.getId()));
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showToast(context, err.getError_description());
		}
	}

	/**
	 * Results from MemailApi.loadMemail arrive here, are cast to Jmodel and are forwarded to the
	 * overload below.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface,
			Object result) {
		onPostExecute(taskMessage, requestInterface, (Jmodel) result);
	}

	/**
	 * Only message-info results are handled. The data is always cached under the requested id but
	 * adopted only if it is still the current id, since paging may have moved on. what 1 redraws
	 * only the body; what 2 also reloads replies; any other value, such as 0, redraws views and
	 * buttons. Error code "24408" shows the error, sets result code 4 and finishes.
	 */
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface,
			Jmodel result) {
		if (result != null) {
			dismissProgressDialog();
			switch (requestInterface) {
			case INVOKE_MESSAGE_MESSAGEINFO:
				if("0".equals(result.getError_code())){
					if(taskMessage != null){
						String requestId = (String) taskMessage.obj;
						Memail messageData = (Memail) result.getData();
						cacheMemail(requestId, messageData);
						if (TextUtils.equals(requestId, memailId)) {
							memail = messageData;
						}
						if (taskMessage.what == 1) {
							loadContent(false);
						} else {
							if (taskMessage.what == 2) {
								loadReplies(true, System.currentTimeMillis(), 0);
							}
							if (TextUtils.equals(requestId, memailId)) {
								updateMemailViews(true);
								updateOperationButtons(memail);
							}
						}
						// Each successful load sets the result to the current list position under
						// memail_index.
						setResult(Activity.RESULT_OK, buildResultIntent());
					}
				}else{
					ToastUtil.showToast(context, result.getError_description());
					if("24408".equals(result.getError_code())){
						setResult(4);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("memail_index", messageIndex);
		return intent;
	}

	/**
	 * Runs on the shared thread pool: it stores the message JSON under the requested id and marks
	 * the message read in MailStatusDao.
	 */
	private void cacheMemail(final String memailId, final Memail data) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MemberCache.getInstance().putValue(memailId, GsonUtils.toJson(data));
				MailStatusDao.markRead(data.getId());
			}
		});
	}

	/**
	 * Writes the count back to `memail` and formats the label. A count of zero hides the reply
	 * section and resets the content layout to wrap its height.
	 */
	private void updateReplyCount(int replyCount) {
		memail.setReply_num(String.valueOf(replyCount));
		setText(R.id.memail_rplay_num,
				String.format(getString(R.string.app_memail_replay_num), String.valueOf(replyCount)));
		if (replyCount > 0) {
			findViewById(R.id.reply_lt).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.reply_lt).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentLayout.setLayoutParams(params);
		}
	}

	/**
	 * Rebuilds every reply row from the adapter, with no reuse, because a null convertView is
	 * passed. Each click listener captures its own position for onReplyClick.
	 */
	private void showReplies() {
		MLog.w(TAG,
				String.format("showReplyList enter, count=%s", replyAdapter.getCount()));
		replyLayout.removeAllViews();
		for (int i = 0; i < replyAdapter.getCount(); i++) {
			View replyView = replyAdapter.getView(i, null, null);
			if (replyView != null) {
				final int position = i;
				replyView.setOnClickListener(new AntiFastClickListener() {
					@Override
					protected void onValidClick(View view) {
						onReplyClick(replyAdapter, position);
					}
				});
				replyLayout.addView(replyView);
			}
		}
	}

	/**
	 * Uses the `memailId` current at call time. An empty page leaves the rows and the count
	 * untouched, so a pull-up past the end changes nothing. clearData replaces the rows, otherwise
	 * the page is appended, and the total count comes from the response.
	 */
	private void loadReplies(final boolean clearData, long created, long count) {
		MemailApi.loadReplies(qz_id, memailId, clearData, created, count,
				new ResultCallback2<MemailReplyInfo>() {

					@Override
					public void onResponse(Jmodel jModel) {
						dismissProgressDialog();
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
						HttpResultUtil.showErrorByTipLevel(context, jModel);
					}

					@Override
					public void onSuccess(MemailReplyInfo t) {
						if (memail == null) {
							return;
						}
						if (t != null && t.getReplies() != null && t.getReplies().size() == 0) {
							return;
						}
						if (t != null) {
							if (clearData) {
								replyAdapter.setData(t.getReplies());
							} else {
								replyAdapter.addData(t.getReplies());
							}
							showReplies();
							updateReplyCount(t.getTotalCount());
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. 19714 moves to the chosen folder, 2 retries member selection
		// after binding a phone, and 19712 and 19713 replace receivers or copy members, redraw and
		// set result code 3.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 19714:
				int dirId = data.getIntExtra("result_dir_id", 0);
				String dirName = data.getStringExtra("result_dir_name");
				if (dirId != 0) {
					moveToFolder(dirId, dirName);
				}
				break;
			case 2:
				selectChatMembers();
				break;
			case 19712:
				// 收件人有变化，刷新显示
				List<Member> receivers = (List<Member>) data.getSerializableExtra("users");
				memail.setMemberArr(receivers);
				updateMemailViews(false);
				setResult(3);
				break;
			case 19713:
				List<Member> copyers = (List<Member>) data.getSerializableExtra("users");
				memail.setCopyMemberArr(copyers);
				updateMemailViews(false);
				setResult(3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A message counts as cached when MemberCache holds a non-empty JSON string for its id.
	 */
	private boolean isCached(String memailId) {
		return !TextUtils.isEmpty(MemberCache.getInstance().getValue(memailId));
	}

	/**
	 * Parses on a worker thread and applies the result on the UI thread. The parsed copy is stored
	 * even if the user has paged away, but it is shown only while still current. The follow-up
	 * requestMemail then finds a stored copy and uses cache mode 2. Its later
	 * updateMemailViews(true) lets loadContent skip redrawing an unchanged body.
	 */
	private void loadFromCache(final String memailId) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Memail cache = GsonUtils.toObject(MemberCache.getInstance().getValue(
						memailId), Memail.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						memailCache.put(memailId, cache);
						if (TextUtils.equals(memailId, ViewMemailActivity.this.memailId)) {
							memail = cache;
							updateMemailViews(false);
							updateOperationButtons(memail);
							requestMemail(null);
							DataCollectionManager.getInstance().batchCollectionData("-2", "view", memailId);
						}
					}
				});
			}
		});
	}

	/**
	 * Null when the current id was not loaded from the persistent cache in this session.
	 */
	private Memail getCachedMemail() {
		return memailCache.get(memailId);
	}

	/**
	 * Cache mode 4 is used only with no stored copy and no explicit message; otherwise mode 2. For
	 * example, a pull-down passes what 2 and so uses mode 2 even when nothing is stored. The
	 * default message has what 0, and its obj is the id that onPostExecute reads back.
	 */
	private void requestMemail(MAsyncTask.TaskMessage msg) {
		int cache;
		if (!isCached(memailId) && msg == null) {
			cache = 4;
		} else {
			cache = 2;
		}
		if (msg == null) {
			msg = new MAsyncTask.TaskMessage(0, memailId);
		}
		MemailApi.loadMemail(msg, qz_id, memailId, "0",
				cache, this);
	}

	private void deleteMemail() {
		MemailApi.deleteMessages(qz_id, memail.getId(), this);
	}

	private void cancelMemail() {
		// A withdraw request is sent only when the reply count is exactly 0; with replies, or an
		// empty count, confirming sends nothing.
		if (!TextUtils.isEmpty(memail.getReply_num()) && Integer.parseInt(memail.getReply_num()) == 0) {
			MemailApi.cancelMessages(qz_id, memail.getId(), this);
		}
	}

	private void openLog() {
		Intent intent = new Intent(context, MemailLogActivity.class);
		intent.putExtra("email_id", memail.getId());
		intent.putExtra("qz_id", qz_id);
		startActivity(intent);
	}

	private void openAddTo() {
		MemailNavigator.openFeedOperate(this, qz_id, 7, memail.getId(),
				getReceiverIds(), -1, 0);
	}

	/**
	 * On success the caller is told the message is gone through had_delete, and the screen closes
	 * through onBackPressed.
	 */
	private void restoreMemail() {
		MemailApi.recoverMessages(qz_id, memail.getId(),
				new ResultCallback2() {
					@Override
					public void onResponse(Jmodel jModel) {
						HttpResultUtil.showErrorByTipLevel(ViewMemailActivity.this.context, jModel);
					}

					@Override
					public void onSuccess(Object t) {
						ToastUtil.showToast(context, "恢复成功");
						Intent intent = new Intent();
						intent.putExtra("had_delete", true);
						intent.putExtra("memail_id", Integer.valueOf(memail.getId()));
						setResult(Activity.RESULT_OK, intent);
						onBackPressed();
					}
				});
	}

	/**
	 * On success a centred custom toast shows the folder name, or the move-back text when the name
	 * is empty. The result carries has_remove_to_dir and the id, and the screen finishes.
	 */
	private void moveToFolder(final int dirId, final String dirName) {
		MemailApi.moveToDir(qz_id, memail.getId(), dirId, dirName,
				new ResultCallback2<Memail>() {

					@Override
					public void onResponse(Jmodel jModel) {
						HttpResultUtil.showErrorByTipLevel(ViewMemailActivity.this, jModel);
					}

					@Override
					public void onSuccess(Memail t) {
						View toastRoot = getLayoutInflater().inflate(R.layout.toast_move_dir, null);
						TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast_text);
						((View) toastRoot.findViewById(R.id.ll_toast_layout_root)).getBackground()
								.setAlpha(230);
						tv.setText(TextUtils.isEmpty(dirName) ? getString(R.string.app_memail_move_back_success)
								: String.format(getString(R.string.app_memail_moveto_dir), dirName));
						Toast mToast = new Toast(getApplicationContext());
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.setDuration(Toast.LENGTH_SHORT);
						mToast.setView(toastRoot);
						mToast.show();
						Intent intent = new Intent();
						intent.putExtra("has_remove_to_dir", true);
						intent.putExtra("memail_id", Integer.valueOf(memail.getId()));
						setResult(Activity.RESULT_OK, intent);
						ViewMemailActivity.this.finish();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure while unregistering is swallowed, so destruction always continues to
		// clearing the contacts helper.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable t) {
		}
		if (contactsHelper != null) {
			contactsHelper.clear();
		}
	}

	/**
	 * EventBus delivers this on the main thread based on the method name. Modes 5 and 6 reload
	 * with what 2 when visible, or defer. Mode 7 reloads with what 1, redrawing only the body.
	 */
	public void onEventMainThread(PostedFeedOrMemailEvent event) {
		if (event.getMode() == 5
				|| event.getMode() == 6) {
			if (isVisible()) {
				requestMemail(new MAsyncTask.TaskMessage(2, memailId));
			} else {
				reloadOnResume = true;
			}
		} else if (event.getMode() == 7) {
			requestMemail(new MAsyncTask.TaskMessage(1, memailId));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The deferred reload uses what 0, so it redraws the header and body but refetches replies
		// only while repliesLoaded is false.
		if (reloadOnResume) {
			requestMemail(null);
			reloadOnResume = false;
		}
	}

	/**
	 * type: 0撤回 1退出收件人 2删除
	 * 
	 * @param type
	 */
	public void showDeleteConfirm(final int type) {
		// The type selects the message and the title; withdraw is left-aligned and the others are
		// centred. Type 2 checks mailType itself rather than getRole, so a message opened from a
		// custom folder (type 5) takes the deleteMemailPermanently path.
		int res = type == 0 ? R.string.app_memail_cancle_tip
				: type == 1 ? R.string.app_memail_cut_delete_tip
						: R.string.app_memail_delete_tip;
		int resid = type == 0 ? R.string.app_memail_cancle_title
				: type == 1 ? R.string.app_memail_cut_delete_title
						: R.string.app_memail_delete_title;
		int gravity = type == 0 ? Gravity.LEFT : Gravity.CENTER;
		new CustomDialog.Builder(this)
				.setGrivty(gravity)
				.setTitle(resid)
				.setMessage(res)
				.setButtonColor(R.color.app_memail_bg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (type) {
						case 0:
							cancelMemail();
							break;
						case 1:
							deleteMemail();
							break;
						case 2:
							if (mailType == 4) {
								restoreMemail();
								MailStatusDao.updateViewState(Integer.parseInt(memail.getId()), false);
							} else {
								deleteMemailPermanently();
								MailStatusDao.updateViewState(Integer.parseInt(memail.getId()), true);
							}
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * On success the caller is told the message is gone through had_delete, and the screen closes
	 * through onBackPressed.
	 */
	private void deleteMemailPermanently() {
		MemailApi.removeMessages(qz_id, memail.getId(),
				new ResultCallback2() {
					@Override
					public void onResponse(Jmodel jModel) {
						HttpResultUtil.showErrorByTipLevel(ViewMemailActivity.this.context, jModel);
					}

					@Override
					public void onSuccess(Object t) {
						ToastUtil.showToast(context, "删除成功");
						Intent intent = new Intent();
						intent.putExtra("had_delete", true);
						intent.putExtra("memail_id", Integer.valueOf(memail.getId()));
						setResult(Activity.RESULT_OK, intent);
						onBackPressed();
					}
				});
	}

	private void toggleDisturb() {
		// Turning do-not-disturb on asks for confirmation first; turning it off is sent at once.
		if (memail.canDisturb()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(getString(R.string.app_memail_disturb_title));
			builder.setMessage(R.string.app_memail_disturb_tip);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setDisturb(memail.getId(), true);
				}
			});
			builder.create().show();
		} else {
			setDisturb(memail.getId(), false);
		}
	}

	private void setDisturb(String memailId, boolean disturb) {
		// The old state is captured before the request, and the success toast is chosen from it.
		// For example, with canDisturb true the call sends true, the state flips to false and the
		// icon appears. The caller receives had_change_disturb, the id and the new state.
		final boolean currentStatus = memail.canDisturb();
		MemailApi.setDisturb(qz_id, memailId, disturb,
				memail.canDisturb(), new ResultCallback2() {
					@Override
					public void onResponse(Jmodel jModel) {
						HttpResultUtil.showErrorByTipLevel(ViewMemailActivity.this, jModel);
					}

					@Override
					public void onSuccess(Object t) {
						if (currentStatus) {
							ToastUtil.showToast(context, "免打扰设置成功");
						} else {
							ToastUtil.showToast(context, "取消免打扰设置成功");
						}
						memail.setDisturbState(!currentStatus);
						if (!memail.canDisturb()) {
							disturbIcon.setVisibility(View.VISIBLE);
						} else {
							disturbIcon.setVisibility(View.GONE);
						}
						if (getRole() == 0
								|| getRole() == 1) {
							if (memail.canDisturb()) {
								secondButton.setText(R.string.app_memail_no_disturb);
							} else {
								secondButton.setText(R.string.app_memail_cancel_no_disturb);
							}
						}
						Intent intent = new Intent();
						intent.putExtra("had_change_disturb", true);
						intent.putExtra("memail_id", Integer.valueOf(memail.getId()));
						intent.putExtra("memail_disturb", memail.canDisturb());
						setResult(Activity.RESULT_OK, intent);
					}
				});

	}
}
