/*
 * Shows one mail in detail and runs the actions on it. When TYPE is 1 it looks the message up in
 * the local mail database and then on the POP3 server, on a background thread. Progress comes back
 * through mHandler as message codes 0 to 5: bind cached header data, start the content thread,
 * render content, render attachments, drop a mail the server no longer has, and open forwarding
 * after downloads. For any other TYPE, the EmailTable arrives in the intent and is bound at once.
 * Previous and next move mailIndex through MESSAGE_ID_LIST, clear the shown data and rerun the
 * same load path, while reply, forward and attachment taps pass the current EmailTable to other
 * activities.
 */
package com.galnovex.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.email.bean.Email;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailAttachmentModel;
import com.galnovex.email.bean.MailAttachments;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.bean.MailReceiver;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.custom.EmailBottomPopupWindow;
import com.galnovex.email.custom.MailAttachmentItemView;
import com.galnovex.email.custom.MailAttachmentlistView;
import com.galnovex.email.custom.MailPersonInfoView;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.FileConfig;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MailDetailsActivity extends SecondTitleActivity implements EmailBottomPopupWindow.OnSelectItemListener {

	private TextView tv_date;// 时间
	private TextView tv_mail_subject;// 主题内容
	private TextView tv_mailcontent;// 邮件内容
	private ImageView tvp_before;// 上一封邮件
	private ImageView tvp_next;// 下一封邮件
	private TextViewPlus tv_mail_retransmission;// 转发

	private TextView tv_ishide;// 是否显示下面的信息
	private LinearLayout ll_bottombar;// 底部的操作布局

	private ProgressBar pb_loadContent;// 加载数据
	private ArrayList<String> attachments;// 附件名称列表
	private ArrayList<Integer> attachmentSizes;// 附件大小列表
	/**
	 * Ids of every mail in the list the user came from; mailIndex is the position of the shown
	 * mail in it and drives previous/next.
	 */
	private ArrayList<String> messageidList;// 邮件messageid列表
	private int mailIndex;
	private MailReceiver mailReceiver = null;// email解析类
	private String message_id;// 邮件的唯一标示
	private Handler mHandler;
	/**
	 * 1 means the mail is loaded by id from the database and server; other values mean a full
	 * EmailTable came in the intent. 3 also swaps the reply buttons to edit and reply.
	 */
	private int TYPE = 1;// 邮件类型
	private String mailContent = "";
	private Thread loadContent, loadBaseDataThread;
	private String mailSubject = "";
	private Email email;
	/**
	 * Number of attachments finished during a forward download, counted under the activity's
	 * monitor; isDownLoadComplete compares it with the attachment count.
	 */
	private int downLoadCount = 0;
	/**
	 * One local path per attachment position for the current forward download; a null slot marks
	 * an attachment that could not be fetched.
	 */
	private String[] downLoadFile;
	/**
	 * True while a forward download runs, so a second tap shows a toast instead of starting
	 * another.
	 */
	private boolean isLoading = false;
	private EmailTable emailTable;
	/**
	 * True when the mail was bound from the local table, so downloadFile must fetch a server
	 * receiver itself before downloading.
	 */
	private boolean isCache = false;

	private LinearLayout ll_addressee;// 收件人
	private LinearLayout ll_copy_person;// 抄送人
	private MailPersonInfoView mpv_sender;// 发件人
	private MailAttachmentlistView ll_attachment_list;// 附件
	private LinearLayout ll_info_more;
	private TextViewPlus tv_email_reply;// 回复按钮
	private TextViewPlus tv_email_replyall;// 回复全部按钮
	private TextViewPlus tv_mail_delect;// 删除
	private WebView wb_mailcontent;// 邮件内容

	/**
	 * Extras are read before initHandler, initView and initData because all three depend on TYPE,
	 * message_id and mailIndex. The handler must exist before initData starts the thread that
	 * posts to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail);
		TYPE = getIntent().getIntExtra("TYPE", 1);
		messageidList = getIntent().getStringArrayListExtra("MESSAGE_ID_LIST");
		mailIndex = getIntent().getIntExtra("INDEX", -1);
		// TYPE 1 takes the id and subject directly; any other TYPE takes the id at mailIndex from
		// the list and the stored mail from EMAIL_TABLE.
		if(TYPE==1){
			message_id = getIntent().getStringExtra("MESSAGE_ID");
			mailSubject = getIntent().getStringExtra("SUBJECT");
		} else {
			if (messageidList!=null && messageidList.size() > 0) {
				message_id = messageidList.get(mailIndex);
			}
			emailTable = (EmailTable) getIntent().getSerializableExtra("EMAIL_TABLE");
		}
		initHandler();
		initView();
		initData();
	}

	/**
	 * Sets the starting state: the bottom action bar stays hidden until content is shown, and the
	 * progress bar shows only for TYPE 1, which loads remotely.
	 */
	@Override
	protected void initView() {
		super.initView();
		pb_loadContent = (ProgressBar) findViewById(R.id.pb_loadContent);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_ishide = (TextView) findViewById(R.id.tv_ishide);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_mailcontent = (TextView) findViewById(R.id.tv_mailcontent);
		tv_email_reply = (TextViewPlus) findViewById(R.id.tv_email_reply);
		tv_mail_subject = (TextView) findViewById(R.id.tv_mail_subject);
		tv_email_replyall = (TextViewPlus) findViewById(R.id.tv_email_replyall);
		tv_mail_retransmission = (TextViewPlus) findViewById(R.id.tv_mail_retransmission);
		tv_mail_delect = (TextViewPlus) findViewById(R.id.tv_mail_delect);
		tvp_before = (ImageView) findViewById(R.id.tvp_before);
		tvp_next = (ImageView) findViewById(R.id.tvp_next);

		mpv_sender = (MailPersonInfoView) findViewById(R.id.mpv_sender);// 发件人
		ll_info_more = (LinearLayout) findViewById(R.id.ll_info_more);
		ll_addressee = (LinearLayout) findViewById(R.id.ll_addressee);// 收件人
		ll_copy_person = (LinearLayout) findViewById(R.id.ll_copy_person);// 抄送人
		ll_bottombar = (LinearLayout) findViewById(R.id.ll_bottombar);
		ll_attachment_list = (MailAttachmentlistView) findViewById(R.id.ll_attachment_list);// 附件
		wb_mailcontent = (WebView) findViewById(R.id.wb_mailcontent);// 邮件内容

		ll_bottombar.setVisibility(View.GONE);
		ll_attachment_list.setChileType(1);
		tv_title.setText("邮件详情");
		setWebView();
		if (!StringUtils.isNullOrEmpty(mailSubject)) {
			tv_mail_subject.setText(mailSubject);
		}
		if (TYPE==1) {
			pb_loadContent.setVisibility(View.VISIBLE);
		} else {
			// Attachment taps are wired here only for locally bound mails; for TYPE 1,
			// bindAttachmentView wires them once the server's list arrives.
			ll_attachment_list.setOnItemOnClickListener(new AttachmentOnClickListener());
			// For TYPE 3 the reply button becomes edit and reply-all becomes a plain reply, which
			// showReplyDialog later splits into reply or reply all.
			if(TYPE==3){
				tv_email_reply.setDrawable(1, R.drawable.icon_email_editor);
				tv_email_reply.setText(getResources().getString(R.string.edit));
				tv_email_replyall.setText("回复");
			}
		}
		// All seven clickable views share antiFastClickListener, which dispatches on view id.
		setOnClickListenerForViews(tv_ishide, tv_email_reply, tv_email_replyall, tv_mail_retransmission, tv_mail_delect,
				tvp_before, tvp_next);

	}

	/**
	 * 邮件如果是未读的修改本地数据库为已读
	 */
	private void updateDB() {
		// Does nothing when no table is loaded; otherwise saves the read flag and posts the table
		// on EventBus so subscribers can update that mail.
		if (emailTable != null) {
			emailTable.setReaded(true);
			MailDBHelper.getInstance().updateEmialTable(emailTable);
			EventBus.getDefault().post(emailTable);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Refreshes the previous/next buttons first, then chooses the source. TYPE 1 with an id
		// loads remotely; everything else binds the table already held.
		isPageTurn();

		if (TYPE==1 && !StringUtils.isNullOrEmpty(message_id)) {
			isCache = false;
			startLoadEmailDetail();
		} else {
			isCache = true;
			bindLocalData();
		}
	}

	/**
	 * 绑定本地数据库的数据
	 */
	private void bindLocalData() {
		// Without a table nothing is bound and the action bar stays hidden.
		if (emailTable != null) {
			bindSubject();
			bindReceiver();
			bindCC();
			bindSender();
			bindAttachment();
			bindTimeAndContent();

			// The new flag is cleared before updateDB so the single database write saves both it
			// and the read flag.
			emailTable.setNews(false);
			removeProgressDialog();
			updateDB();
			ll_bottombar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定主题
	 */
	private void bindSubject() {
		String subject = emailTable.getSubject();
		if (!StringUtils.isNullOrEmpty(subject)) {
			tv_mail_subject.setText(subject);
		} else {
			tv_mail_subject.setText(getString(R.string.mail_no_subject));
		}
	}

	/**
	 * 绑定收件人
	 */
	private void bindReceiver() {
		String toAddress = emailTable.getToAddress();
		if (!StringUtils.isNullOrEmpty(toAddress)) {
			String toUser = emailTable.getToUser();
			if (StringUtil.isEmptyOrNull(toUser)) {
				toUser = "";
			}
			// Names and addresses pair by position. With toUser "A,B" and toAddress "a@x,b@x,c@x",
			// the third view gets an empty name; an empty toUser splits to one empty string, so
			// every view gets an empty name.
			String userArrays[] = toUser.split(",");
			String addressArrays[] = toAddress.split(",");
			for (int i = 0; i < addressArrays.length; i++) {
				String userName = "";
				if (userArrays.length > i) {
					userName = userArrays[i];
				}
				MailPersonInfoView mailPersonInfoView = initMailPersonInfoView(userName, addressArrays[i]);
				ll_addressee.addView(mailPersonInfoView);
			}
		}
	}

	/**
	 * 绑定发件人
	 */
	private void bindSender() {
		// For TYPE 3 the sender is shown as one person. Otherwise fromAddress is split on commas
		// and each address gets its own view with the same fromUser name, so fromAddress must be
		// non-null on this path.
		if (TYPE == 3) {
			mpv_sender.addView(initMailPersonInfoView(emailTable.getFromUser(), emailTable.getFromAddress()));
		} else {
			String[] strings = emailTable.getFromAddress().split(",");
			for (String string : strings) {
				mpv_sender.addView(initMailPersonInfoView(emailTable.getFromUser(), string));
			}
		}
	}

	/**
	 * 绑定抄送
	 */
	private void bindCC() {
		String copyAddress = emailTable.getCopyAddress();
		if (!StringUtils.isNullOrEmpty(copyAddress)) {
			String copyUser = emailTable.getCopyUser();
			if (StringUtil.isEmptyOrNull(copyUser)) {
				copyUser = "";
			}
			// Same position pairing as bindReceiver, applied to the copy list.
			String userArrays[] = copyUser.split(",");
			String addressArrays[] = copyAddress.split(",");
			for (int i = 0; i < addressArrays.length; i++) {
				String userName = "";
				if (userArrays.length > i) {
					userName = userArrays[i];
				}
				MailPersonInfoView mailPersonInfoView = initMailPersonInfoView(userName, addressArrays[i]);
				ll_copy_person.addView(mailPersonInfoView);
			}
		}
	}

	/**
	 * 绑定附件
	 */
	private void bindAttachment() {
		// Each comma-separated entry is a file path. Paths whose file no longer exists give a null
		// model and are skipped, and contains() keeps a model already in the list from being added
		// again.
		String attachment = emailTable.getAttachMent();
		String[] pathArray;
		if (!StringUtils.isNullOrEmpty(attachment)) {
			pathArray = attachment.split(",");
			for (String path : pathArray) {
				MailAttachmentModel model = initMailAttachmentModel(path);
				if(model!=null && ll_attachment_list.contains(model)==false){
					ll_attachment_list.addAttachment(model);
				}
			}
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindTimeAndContent() {
		// The shared MailApp.info is created here only if nothing has set it yet.
		if (MailApp.info == null) {
			MailApp.info = new MailInfo(ESNBaseApplication.getContext());
		}
		String content = emailTable.getContent();
		if (!StringUtils.isNullOrEmpty(content)) {
			loadDataWithContent(content);
		}
		long time = emailTable.getSendDate();
		// A send date of 0 or less leaves the date view blank.
		if (time > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss", Locale.getDefault());
			tv_date.setText(format.format(new Date(time)));
		}
	}

	private MailAttachmentModel initMailAttachmentModel(String path) {
		File f = new File(path);
		if (f.exists()) {
			// Size is whole kilobytes by integer division: a 2,500-byte file gives 2.
			return new MailAttachmentModel(path, f.getName(), f.length() / 1024);
		}
		return null;
	}

	private MailPersonInfoView initMailPersonInfoView(String userName, String address) {
		MailPersonInfoView mailPersonInfoView = new MailPersonInfoView(this);
		mailPersonInfoView.setData(userName, address);
		return mailPersonInfoView;
	}

	/**
	 * 开始加载邮件详情
	 */
	private void startLoadEmailDetail() {
		MLog.i("AESNMail", "开始加载邮件详情埋点");
		// Records a view event for this message id before loading starts.
		DataCollectionManager.getInstance().batchCollectionData("-52", "view", message_id);
		try {
			loadBaseDataThread = new Thread(new Runnable() {

				@Override
				public void run() {
					MLog.i("AESNMail", "开始加载邮件详情");
					// The local copy is read first so cached headers and body can show through
					// message 0 while the server request is still running.
					emailTable = MailDBHelper.getInstance().getEmailById(message_id);
					MLog.i("AESNMail", "getEmailById获取到email");
					if (emailTable != null) {
						mHandler.sendEmptyMessage(0);
					}
					try {
						MLog.i("AESNMail", "服务器加载邮件详情start");
						// A null result from the server lookup leads to message 4, which deletes
						// the local copy and closes the screen.
						mailReceiver = MailHelper.getInstance().getPop3MailById(message_id);
						if (mailReceiver == null) {
							mHandler.sendEmptyMessage(4);
						} else {
							email = new Email();
							// Message 1 starts the content thread on the main looper, while this
							// thread goes on to build email from the server mail.
							mHandler.sendEmptyMessage(1);
							buildMailReceiver();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// This code runs on the background thread, so the failure UI is posted to
						// the main thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pb_loadContent.setVisibility(View.GONE);
								removeProgressDialog();
								ToastUtil.showShortToast(MailDetailsActivity.this, "邮件加载失败");
							}
						});
						// When the error text says the folder is not open, the cached folder is
						// cleared and the POP3 connection reopened so a later load can work;
						// errors from the reconnect are only logged.
						if (e.toString().contains("is not open")) {
							try {
								MailApp.folder = null;
								MailHelper.getInstance().reconnectPop3();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
			});
			loadBaseDataThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the local row, posts an EventUpdateDB with type 1 and the current index so the list
	 * screen can drop that entry, then closes.
	 */
	private void delectEmail() {
		MailDBHelper.getInstance().deleteEmailById(message_id);
		EventUpdateDB updateDB = new EventUpdateDB();
		updateDB.index = mailIndex;
		updateDB.type = 1;
		EventBus.getDefault().post(updateDB);
		finish();
	}

	private void initHandler() {

		// Codes: 0 binds cached header data, 1 starts LoadContentRunable, 2 renders inline images
		// and attachments and saves read state, 3 renders the body, 4 deletes a mail missing on
		// the server, 5 opens forwarding after downloads. Messages arrive on the main thread, so
		// views can be changed here.
		mHandler = new WeakHandler<MailDetailsActivity>(this) {

			@Override
			protected void handleMessageWithRef(Message msg, @NonNull MailDetailsActivity activity) {
				switch (msg.what) {
				// 绑定邮件页面
				case 0:
					activity.bindEmailDateForView();
					break;
				// 开始加载邮件内容和附件
				case 1:
					MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable");
					activity.loadContent = new Thread(new LoadContentRunable());
					activity.loadContent.start();
					break;
				// 邮件附件下载成功后需要回调
				case 2:
					MLog.i("AESNMail", "描绘附件");
					activity.removeProgressDialog();
					activity.reLoadingView();
					activity.updateDB();
					break;
				// 下载正文解析完成后
				case 3:
					MLog.i("AESNMail", "描绘内容");
					activity.removeProgressDialog();
					activity.pb_loadContent.setVisibility(View.GONE);
					// loadDataWithContent renders the HTML and returns the same string, which is
					// stored back on email.
					String data = loadDataWithContent(email.getContent());
					activity.email.setContent(data);
					activity.ll_bottombar.setVisibility(View.VISIBLE);
					break;
				// 服务器邮件已被删除，本地邮件也删除
				case 4:
					activity.delectEmail();
					break;
				// 下載完成進行跳轉
				case 5:
					activity.showTransmitActivity();
					break;
				}

			}

		};

	}

	/**
	 * 根据邮件内容加载数据
	 */
	private String loadDataWithContent(String content) {
		// Zoom is chosen from the content before it loads. A null base URL loads the string itself
		// as UTF-8 HTML.
		setWebViewTextSize(content);
		wb_mailcontent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

		return content;
	}

	/**
	 * 设置字体的大小
	 */
	private String setHtmlTextSize(int size, String defaultHtml) {
		// Inserts font-size:64px (16 * 4) into the first <body tag only; HTML without a body tag
		// is returned unchanged.
		if (defaultHtml.contains("<body")) {
			defaultHtml = defaultHtml.replaceFirst("<body", "<body style=\"" + "font-size:" + 16 * 4 + "px;\"");
		}
		return defaultHtml;
	}

	/**
	 * 绑定接收到的Email对象
	 * 
	 * @throws Exception
	 */
	private void buildMailReceiver() throws Exception {
		// Replaces email with a fresh object holding reply sign, nickname, sender address and
		// index from the server mail, and records on the table whether the mail has attachments.
		if (mailReceiver != null) {
			email = new Email();
			email.setReplysign(mailReceiver.getReplySign());
			email.setNickName(mailReceiver.getNickame());
			email.setMailaddr(mailReceiver.getFromAddr());
			email.setMailIndex(mailReceiver.getMailIndex());
			if (emailTable != null) {
				emailTable.setAttachment(mailReceiver.isAttachment());
			}
		}
	}

	/**
	 * 邮件内容和附件被加载完成后
	 */
	private void reLoadingView() {
		// 加载正文内容
		if (email.isHtml()) {
			// HTML mail stays in the WebView with its inline images rewritten; plain text goes to
			// the TextView and is copied onto the table.
			ll_bottombar.setVisibility(View.VISIBLE);
			replaceHtmlImage();
			wb_mailcontent.setWebChromeClient(new WebChromeClient());
			tv_mailcontent.setVisibility(View.GONE);
		} else {
			mailContent = email.getContent();
			mailContent = (StringUtils.isNullOrEmpty(mailContent)) ? "" : mailContent;
			wb_mailcontent.setVisibility(View.GONE);
			tv_mailcontent.setText(mailContent);
			if (emailTable != null) {
				emailTable.setContent(mailContent);
			}
		}
		attachments = email.getAttachments();
		// Sizes are read by the same index as names in bindAttachmentView, so the view is built
		// only when both lists exist and there is at least one name.
		attachmentSizes = mailReceiver.getAttachmentSizes();
		if (null != attachments && attachments.size() > 0 && null != attachmentSizes) {
			bindAttachmentView(attachments, attachmentSizes);
		}
	}

	/**
	 * Zoom, wide viewport and overview mode let wide mail layouts fit the screen; JavaScript stays
	 * off and network images are allowed.
	 */
	private void setWebView() {
		wb_mailcontent.setVisibility(View.VISIBLE);
		wb_mailcontent.getSettings().setSupportZoom(true);
		wb_mailcontent.getSettings().setBuiltInZoomControls(true);
		wb_mailcontent.setHorizontalScrollbarOverlay(true);
		wb_mailcontent.getSettings().setLoadWithOverviewMode(true);
		wb_mailcontent.getSettings().setUseWideViewPort(true);
		wb_mailcontent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb_mailcontent.getSettings().setJavaScriptEnabled(false);
		wb_mailcontent.getSettings().setBlockNetworkImage(false);
		wb_mailcontent.getSettings().setLoadWithOverviewMode(true);
		wb_mailcontent.setHorizontalScrollBarEnabled(false); // 水平不显示
		wb_mailcontent.setVerticalScrollBarEnabled(false); // 垂直不显示
	}

	private void setWebViewTextSize(String content) {
		// Text zoom is 220 percent by default; content containing the "iOS端" marker is shown at
		// 100 percent.
		int textZoom = 220;
		if (!TextUtils.isEmpty(content) && content.contains("iOS端")) {
			textZoom = 100;
		}
		wb_mailcontent.getSettings().setTextZoom(textZoom);
	}

	private void replaceHtmlImage() {
		boolean isRead = false;
		String content = email.getContent();
		Map<String, MailAttachments> contentAttachments = email.getContentAttchments();
		if (contentAttachments != null) {
			String key;
			MailAttachments attachments;
			for (Map.Entry<String, MailAttachments> entry : contentAttachments.entrySet()) {
				key = entry.getKey();
				attachments = entry.getValue();
				if (content.contains("cid:" + key)) {
					content = content.replace("cid:" + key, ("file://" + attachments.getAbsolutePath()));
					mailContent = content;
				}
				// isRead becomes true as soon as the map has any entry, so the page reloads even
				// when no reference matched.
				isRead = true;
			}
			if (isRead) {
				wb_mailcontent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
			// When no reference matched, mailContent still holds the body set by
			// LoadContentRunable, and that is what is saved.
			emailTable.setContent(mailContent);
		} else {
			emailTable.setContent(content);
		}
	}

	/**
	 * 绑定邮件主题 发件人 收件人 抄送人 日期 内容
	 */
	private void bindEmailDateForView() {
		// Fills subject, sender, recipients, copy list, date and any cached body from emailTable
		// as soon as the local copy is found, before the server answers. With no cached body the
		// action bar stays hidden and the progress bar stays up until message 3.
		String subject = emailTable.getSubject();
		subject = (StringUtils.isNullOrEmpty(subject)) ? getString(R.string.mail_no_subject) : subject;
		tv_mail_subject.setText(subject);
		mpv_sender.setData(emailTable.getFromUser(), emailTable.getFromAddress());
		// 收件人
		if (!StringUtil.isEmptyOrNull(emailTable.getToAddress())) {
			// A missing name list becomes an empty array, so every address gets an empty name;
			// otherwise names pair with addresses by position, and any address beyond the last
			// name gets "".
			String[] userNames = StringUtil.isEmptyOrNull(emailTable.getToUser()) ? new String[0] : emailTable.getToUser().split(",");
			String[] addresses = emailTable.getToAddress().split(",");
			for (int i = 0; i < addresses.length; i++) {
				MailPersonInfoView view = new MailPersonInfoView(this);
				if (userNames == null || userNames.length == 0) {
					view.setData("", addresses[i]);
				} else {
					String userName = "";
					if ((userNames.length - 1) >= i) {
						userName = userNames[i];
					}
					view.setData(userName, addresses[i]);
				}

				ll_addressee.addView(view);
			}
		}

		// 抄送给
		if (!StringUtil.isEmptyOrNull(emailTable.getCopyAddress())) {
			String[] userName = StringUtil.isEmptyOrNull(emailTable.getCopyUser()) ? new String[0] : emailTable.getCopyUser().split(",");
			String[] copyAddress = emailTable.getCopyAddress().split(",");
			for (int i = 0; i < copyAddress.length; i++) {
				MailPersonInfoView view = new MailPersonInfoView(this);
				if (userName == null || userName.length == 0) {
					view.setData("", copyAddress[i]);
				} else {
					String name = "";
					if ((userName.length - 1) >= i) {
						name = userName[i];
					}
					view.setData(name, copyAddress[i]);
				}
				ll_copy_person.addView(view);
			}
		}
		// Unlike bindTimeAndContent, the date is set even when the send date is 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss", Locale.getDefault());
		tv_date.setText(format.format(new Date(emailTable.getSendDate())));

		// 邮件内容
		if (!StringUtil.isEmptyOrNull(emailTable.getContent())) {
			if (emailTable.isHtml()) {
				wb_mailcontent.setVisibility(View.VISIBLE);
				loadDataWithContent(emailTable.getContent());
			} else {
				tv_mailcontent.setVisibility(View.VISIBLE);
				tv_mailcontent.setText(emailTable.getContent());
			}
			ll_bottombar.setVisibility(View.VISIBLE);
			pb_loadContent.setVisibility(View.GONE);
			removeProgressDialog();
		} else {
			ll_bottombar.setVisibility(View.GONE);
			pb_loadContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定邮件附件项
	 * 
	 * @param attachments
	 * @param attachmentSizes
	 */
	private void bindAttachmentView(ArrayList<String> attachments, ArrayList<Integer> attachmentSizes) {
		// Each name maps to a file under FileConfig.EMAIL_ATTACHMENT. A missing file is created
		// empty as a placeholder, which downloadFile treats as not yet downloaded because its
		// length is 0.
		String fileName;
		int attachmentSize = 0;
		for (int i = 0; i < attachments.size(); i++) {
			fileName = attachments.get(i);
			// attachmentSizes must have at least as many entries as attachments, since both are
			// read by the same index.
			attachmentSize = attachmentSizes.get(i);
			File outputFile = new File(FileConfig.EMAIL_ATTACHMENT, fileName);
			if (!outputFile.exists()) {
				try {
					if (!outputFile.getParentFile().exists()) {
						outputFile.getParentFile().mkdirs();
					}
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MailAttachmentModel model = new MailAttachmentModel(outputFile.getAbsolutePath(), fileName, attachmentSize);
			if(ll_attachment_list.contains(model)==false){
				ll_attachment_list.addAttachment(model);
			}
		}
		ll_attachment_list.setOnItemOnClickListener(new AttachmentOnClickListener());
	}

	/**
	 * 获取本地文件
	 *
	 * @param fileDir
	 *            文件夹路径
	 * @param fileName
	 *            文件名称
	 * @return File
	 */
	public static File getFilePath(String fileDir, String fileName) {
		// Makes sure the directory exists, then returns the File handle without creating the file
		// itself.
		File file = null;
		makeRootDirectory(fileDir);
		try {
			file = new File(fileDir, fileName);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return file;
	}

	/**
	 * 确保文件夹存在
	 *
	 * @param filePath
	 *            文件夹路径
	 */
	public static void makeRootDirectory(String filePath) {
		// mkdir creates only the last path segment, so the parent of filePath must already exist.
		try {
			File file = null;
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setOnClickListenerForViews(View... views) {
		for (View view : views) {
			view.setOnClickListener(antiFastClickListener);
		}
	}

	AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
		@Override
		protected void onValidClick(View v) {
			// Clicks are told apart only by view id.
			int id = v.getId();
			// 点击更多事件
			if (id == R.id.tv_ishide) {
				// The extra header block toggles between shown and hidden, and the label switches
				// to match.
				if (ll_info_more.isShown()) {
					tv_ishide.setText("更多");
					ll_info_more.setVisibility(View.GONE);
				} else {
					tv_ishide.setText("隐藏");
					ll_info_more.setVisibility(View.VISIBLE);
				}
			}
			// 点击上一封邮件
			else if (id == R.id.tvp_before) {
				// The index changes without a range check here; isPageTurn disables each button at
				// its end of the list.
				mailIndex--;
				refreshUi();
			}
			// 点击下一封邮件
			else if (id == R.id.tvp_next) {
				mailIndex++;
				refreshUi();
			}
			// 删除邮件
			else if (id == R.id.tv_mail_delect) {
				showDelectDialog();
			}
			// 回复按钮
			else if (id == R.id.tv_email_reply) {
				Intent replayIntent = new Intent(MailDetailsActivity.this, NewEmailActivity.class);
				// Reply opens compose with TYPE 6 when this mail is TYPE 3 and TYPE 3 otherwise;
				// the whole EmailTable goes along as the source.
				if (TYPE==3) {
					replayIntent.putExtra("TYPE", 6);
				}else {
					replayIntent.putExtra("TYPE", 3);
				}
				replayIntent.putExtra("EMAIL_TABLE", emailTable);
				startActivity(replayIntent);
			}
			// 回复全部按钮
			else if (id == R.id.tv_email_replyall) {
				// For TYPE 3 the choice between reply and reply all goes through a popup;
				// otherwise compose opens with TYPE 4.
				if (TYPE==3) {
					showReplyDialog();
				}else {
					Intent replayAllIntent = new Intent(MailDetailsActivity.this, NewEmailActivity.class);
					replayAllIntent.putExtra("TYPE", 4);
					replayAllIntent.putExtra("EMAIL_TABLE", emailTable);
					startActivity(replayAllIntent);
				}
			}
			// 转发
			else if (id == R.id.tv_mail_retransmission) {
				//邮件存在未下载附件的情况
				String attachPath = MailHelper.getInstance().getlocalFileUrl(ll_attachment_list.getAttachmentDatas());
				// An empty path from getlocalFileUrl for a mail flagged with attachments counts as
				// nothing on disk yet, so the user is asked whether to download first, or told a
				// download is already running.
				if(emailTable.isAttachment() && ll_attachment_list.getAttachmentDatas()!=null && TextUtils.isEmpty(attachPath)){
					if(!isLoading){
						showDownLoadDialog();
					} else {
						ToastUtil.showToast(MailDetailsActivity.this, "附件正在下载中...");
					}
						
				} else {
					// Known local paths are saved on the table before forwarding so the compose
					// screen gets them.
					if(!TextUtils.isEmpty(attachPath)){
						emailTable.setAttachMent(attachPath);
						MailDBHelper.getInstance().updateEmialTable(emailTable);
					}
					startTransmitActivity();
				}
			}

		}

	};

	/**
	 * 弹出下载确认框
	 */
	private void showDownLoadDialog() {
		// Cancel forwards without downloading; confirm runs downloadFile, which opens forwarding
		// itself when done.
		new CustomDialog.Builder(MailDetailsActivity.this).setTitle("温馨提示").setMessage(R.string.email_transmit_notify)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startTransmitActivity();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadFile();
					}
				}).create().show();
	}

	/**
	 * 下载附件
	 */
	private void downloadFile() {
		// Each attachment is either counted at once, when its file is usable, or fetched on the
		// shared thread pool. downLoadCount reaches the attachment count once every item has
		// finished, whether it succeeded or failed.
		if(ll_attachment_list.getAttachmentDatas()!=null){
			int attachmentSize = ll_attachment_list.getAttachmentDatas().size();
			if (attachmentSize > 0) {
				isLoading = true;
				// For a cached mail this fetches the server receiver synchronously before any
				// download is queued.
				getMailReceiver();
				downLoadFile = new String[attachmentSize];
				for (int i = 0; i < attachmentSize; i++) {
					final MailAttachmentModel model = ll_attachment_list.getAttachmentDatas().get(i);
					final File file = new File(model.getFilePath()); 
					final int finalI=i;
					// A non-empty existing file is already downloaded. When there is no receiver,
					// nothing can be fetched, so even an empty placeholder is used as it is.
					if (file.exists() && (file.length()!=0 || mailReceiver==null)) {
						downLoadFile[i] = file.getAbsolutePath();
						boolean complete;
						synchronized (MailDetailsActivity.this) {
							downLoadCount++;
							complete = isDownLoadComplete();
						}
						// If the last item finishes on this path, forwarding opens directly from
						// here.
						if (complete) {
							showTransmitActivity();
						}
					} else {
						CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								InputStream inputStream = null;
								FileOutputStream fos = null;
								try {
									// A null stream leaves this slot null, so the attachment is
									// left out of the forwarded list.
									inputStream = mailReceiver.searchAttachment(model.getFileName());
									if (inputStream!=null) {
										if (!file.getParentFile().exists()) {
											file.getParentFile().mkdirs();
										}
										file.createNewFile();
										fos = new FileOutputStream(file);
										// Copies in 1 KB chunks, flushing after each write.
										byte[] bufferByte = new byte[1024];
										int length = 0;
										while ((length = inputStream.read(bufferByte)) != -1) {
											fos.write(bufferByte, 0, length);
											fos.flush();
										}
										MLog.i(MailDetailsActivity.this.getClass().getSimpleName(), file.getAbsolutePath());
										downLoadFile[finalI] = file.getAbsolutePath();
										EmailTools.closeStream(fos, inputStream);
									}
								} catch (Exception e) {
									e.printStackTrace();
									EmailTools.closeStream(fos, inputStream);
									// On failure the partial file is deleted and its slot cleared.
									file.delete();
									downLoadFile[finalI] = null;
								} finally {
									// Every background item is counted here, success or not. The
									// thread that completes the set clears isLoading and posts
									// message 5 so forwarding opens on the main thread.
									synchronized (MailDetailsActivity.this) {
										downLoadCount++;
										if (isDownLoadComplete()) {
											isLoading = false;
											mHandler.sendEmptyMessage(5);
										}
									}
								}
							}
						});
					}
				}
			} else {
				startTransmitActivity();
			}
		} 
	}

	private void getMailReceiver() {
		// Only the cached path needs this, since the remote path already set mailReceiver; on
		// error it stays null, and downloadFile then treats existing files as complete.
		if(isCache){
			try {
				mailReceiver = MailHelper.getInstance().getPop3MailById(message_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private boolean isDownLoadComplete() {
		// Compares against the current size of the attachment view's list.
		return downLoadCount == ll_attachment_list.getAttachmentDatas().size();
	}

	/**
	 * Resets the counter and joins the non-empty paths with commas: {"a", null, "c"} gives "a,c".
	 * The table is updated only if at least one path exists.
	 */
	private void showTransmitActivity() {
		downLoadCount = 0;
		String attachPath = null;
		if (downLoadFile.length > 0) {
			for (String path : downLoadFile) {
				if (!TextUtils.isEmpty(path)) {
					if (!TextUtils.isEmpty(attachPath)) {
						attachPath += "," + path;
					} else {
						attachPath = path;
					}
				}
			}
		}
		if(!TextUtils.isEmpty(attachPath)){
			emailTable.setAttachMent(attachPath);
			MailDBHelper.getInstance().updateEmialTable(emailTable);
		}
		startTransmitActivity();
	}
	
	/**
	 * 开始转发
	 */
	public void startTransmitActivity(){
		// isLoading is cleared here as well, so forward works again after cancel or completion.
		// Compose opens with TYPE 5 and the current table.
		isLoading = false;
		Intent intent = new Intent(this, NewEmailActivity.class);
		intent.putExtra("TYPE", 5);
		intent.putExtra("EMAIL_TABLE", emailTable);
		startActivity(intent);
	}

	/**
	 * 是否删除邮件
	 */
	private void showDelectDialog() {
		// A mail whose table type is 3 gets a stronger warning and is removed from the database;
		// any other mail goes through deleteEmail, which sets it to type 3. Either way an
		// EventUpdateDB with this index is posted and the screen closes, and deletion errors are
		// only logged.
		if (emailTable != null) {
			String message = "确定要删除邮件吗？";
			if (emailTable.getType() == 3) {
				message = "邮件删除后不可恢复，是否确认删除？";
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(MailDetailsActivity.this)
					.setTitle(getResources().getString(R.string.mail_prompt)).setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (emailTable.getType() != 3) {
									deleteEmail();
								} else {
									MailDBHelper.getInstance().deleteEmailById(emailTable.getMessageId());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							EventUpdateDB updateDB = new EventUpdateDB();
							updateDB.type = 1;
							updateDB.index = mailIndex;
							EventBus.getDefault().post(updateDB);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		}
	}

	/**
	 * 弹出选择提示框
	 */
	private void showReplyDialog() {
		// Item 0 is reply and item 1 is reply all; SelectItemListener maps them to compose TYPE 3
		// and 4.
		String type[] = { "回复", "回复全部" };
		EmailBottomPopupWindow popupWindow = new EmailBottomPopupWindow(MailDetailsActivity.this);
		popupWindow.setDatas(type);
		popupWindow.setScreenToDark(true);
		popupWindow.setOnSelectItemListener(this);
		popupWindow.commit();
		popupWindow.showPopupwindow(ll_addressee);
	}

	/**
	 * 根据不同的计算来跳转不同的页面
	 */
	@Override
	public void SelectItemListener(int selectItem) {
		// Any other item index opens compose with no TYPE extra.
		Intent intent = new Intent(MailDetailsActivity.this, NewEmailActivity.class);
		if (selectItem == 0) {
			intent.putExtra("TYPE", 3);
		} else if (selectItem == 1) {
			intent.putExtra("TYPE", 4);
		}
		intent.putExtra("EMAIL_TABLE", emailTable);
		startActivity(intent);
	}

	/**
	 * 删除邮件
	 * 
	 * @throws Exception
	 */
	private void deleteEmail() throws Exception {
		// Sets the table to type 3 and saves it. For a TYPE 1 mail the message is also removed
		// from the POP folder when the server still returns it.
		emailTable.setType(3);
		MailDBHelper.getInstance().updateEmialTable(emailTable);
		if(TYPE==1){
			MailReceiver pop3MailById = MailHelper.getInstance().getPop3MailById(emailTable.getMessageId());
			if (pop3MailById != null) {
				pop3MailById.delectEmailFromPopFolder();
			}
		}
		ToastUtils.showShort(MailDetailsActivity.this, "删除成功");
		finish();
	}

	/**
	 * 进行验证获取当前显示的mailId和上一封或者下一封的mailId
	 */
	private void refreshUi() {
		// Clears the shown mail, takes the id at the new mailIndex and reruns initData. TYPE 1
		// reloads from the server; other types read the table from the database by id.
		showProgressDialog("邮件加载中...");
		clearMailData();
		if (messageidList!=null && messageidList.size() > 0) {
			if(TYPE==1){
				message_id = messageidList.get(mailIndex);
				tvp_before.setEnabled(true);
				closeThread(loadBaseDataThread, loadContent);
				initData();
			}
			else {
				message_id = messageidList.get(mailIndex);
				emailTable = MailDBHelper.getInstance().getEmailById(message_id);
				initData();
			}
		}
	}

	/**
	 * 清空当前显示的邮件数据
	 */
	private void clearMailData() {
		// Nulls every per-mail field so data from the previous mail cannot bind to the next one,
		// and interrupts both load threads.
		tv_date.setText("");
		tv_mail_subject.setText("");// 主题内容
		clearViewForGroup(ll_addressee);// 收件人
		clearViewForGroup(ll_copy_person);// 抄送人
		if (mpv_sender != null) {
			mpv_sender.clear();
		}
		emailTable = null;
		email = null;
		attachments = null;
		if (ll_attachment_list != null) {
			ll_attachment_list.clear();
		}
		attachmentSizes = null;
		mailReceiver = null;

		closeThread(loadBaseDataThread, loadContent);
	}

	/**
	 * 对布局进行有效的清除
	 * 
	 * @param viewGroup
	 */
	private void clearViewForGroup(ViewGroup viewGroup) {
		// Removes children from index 0 until none remain.
		while (viewGroup.getChildCount() > 0) {
			viewGroup.removeViewAt(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts any load threads still running when the screen goes away.
		closeThread(loadBaseDataThread, loadContent);
	}

	/**
	 * 关闭线程
	 * 
	 * @param t
	 */
	private void closeThread(Thread... t) {
		// interrupt only sets the thread's flag and wakes blocking calls that respond to it; a
		// thread that never checks it runs to its end.
		for (Thread thread : t) {
			if (thread != null) {
				if (!thread.isInterrupted()) {
					thread.interrupt();
				}
			}
		}
	}

	/**
	 * 判断是否是上一封邮件和下一封邮件还是其他
	 */
	private void isPageTurn() {
		// Disables previous at index 0 and next at the last index and shows the pressed images for
		// them; messageidList must be non-null here.
		if (mailIndex == 0) {
			tvp_before.setEnabled(false);
			tvp_before.setImageResource(R.drawable.mail_before_press);
		} else {
			tvp_before.setEnabled(true);
			tvp_before.setImageResource(R.drawable.selector_mail_before);
		}

		if (mailIndex == messageidList.size() - 1) {
			tvp_next.setEnabled(false);
			tvp_next.setImageResource(R.drawable.mail_next_press);
		} else {
			tvp_next.setEnabled(true);
			tvp_next.setImageResource(R.drawable.selector_mail_next);
		}
	}

	// 加载邮件主体内容以及附件
	private class LoadContentRunable implements Runnable {

		/**
		 * Runs on its own thread after message 1. A cached body in emailTable is reused; otherwise
		 * the body and HTML flag come from the server mail. Message 3 goes out as soon as the body
		 * is set, so text shows before inline parts and attachment names are read, and message 2
		 * then renders those. Nothing happens without a table, and errors are only logged.
		 */
		@Override
		public void run() {
			try {
				MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable111");
				if (emailTable != null) {
					if (!StringUtils.isNullOrEmpty(emailTable.getContent())) {
						MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable222");
						mailContent = emailTable.getContent();
						email.setContent(mailContent);
						email.setHtml(emailTable.isHtml());
					} else {
						MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable333");
						mailContent = mailReceiver.getMailContent();
						email.setHtml(mailReceiver.isHtml());
						emailTable.setHtml(email.isHtml());
					}
					MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable444");
					email.setContent(mailContent);
					emailTable.setContent(mailContent);
					mHandler.sendEmptyMessage(3);

					MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable555");
					email.setContentAttchments(mailReceiver.getContentAttachments());
					emailTable.setReaded(true);
					emailTable.setNews(false);
					MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable666");
					email.setAttachments(mailReceiver.getAttachments());
					mHandler.sendEmptyMessage(2);
					MLog.i("AESNMail", "开始加载内容和附件LoadContentRunable777");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private class AttachmentOnClickListener implements MailAttachmentlistView.OnItemOnClickListener {
		@Override
		public void itemOnClickListener(MailAttachmentItemView v, int position) {
			MailAttachmentModel model = v.getData();
			if (model != null) {
				Intent attachmentIntent = new Intent(MailDetailsActivity.this, MailAttachmentShowActivity.class);
				attachmentIntent.putExtra("ATTACHMENT", model);
				attachmentIntent.putExtra("MESSAGE_ID", message_id);
				attachmentIntent.putExtra("EMAIL_TABLE", emailTable);
				startActivity(attachmentIntent);
			} else {
				ToastUtil.showShortToast(MailDetailsActivity.this, "附件已损坏");
			}
		}
	}
}
