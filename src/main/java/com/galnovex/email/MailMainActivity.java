package com.galnovex.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.email.bean.AllEmailEvent;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.custom.AutoHorizontalView;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.db.EmailUsersTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.service.EmailPoolService;
import com.galnovex.email.service.SendEmailService;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.HttpUtil;
import com.galnovex.email.utils.MailHelper;

import de.greenrobot.event.EventBus;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SearchTerm;

/**
 * Mail home screen: folder entries, the inbox unread badge, writing new mail and switching
 * accounts.
 */
public class MailMainActivity extends SecondTitleActivity implements
		View.OnClickListener {
	private AutoHorizontalView inBoxView;
	private EmailSharedPreferences sharedPrefs;
	/**
	 * For this domain, autoLogin skips the POP3 session and folder setup.
	 */
	public static final String TYPE_THENOW = "corpmail.example";
	public static final int LOGIN_CODE = 1;


	private WeakHandler<MailMainActivity> mHandler = new WeakHandler<MailMainActivity>(this) {
		@Override
		protected void handleMessageWithRef(Message msg, @NonNull MailMainActivity activity) {
			// what 1 carries the unread count in arg1. Any other value, such as 2 from autoLogin,
			// means a login attempt ended.
			activity.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_main);
		initView();
		sharedPrefs = EmailSharedPreferences.getSharedPrefs(this);
		EventBus.getDefault().register(this);
		findViewById(R.id.rl_write_mail).setOnClickListener(this);
		inBoxView = (AutoHorizontalView) findViewById(R.id.inbox_view);
		AutoHorizontalView draftView = (AutoHorizontalView) findViewById(R.id.draft_view);
		AutoHorizontalView contactView = (AutoHorizontalView) findViewById(R.id.contact_view);
		AutoHorizontalView sendedView = (AutoHorizontalView) findViewById(R.id.sended_view);
		AutoHorizontalView deletedView = (AutoHorizontalView) findViewById(R.id.deleted_view);
		AutoHorizontalView rubbishView = (AutoHorizontalView) findViewById(R.id.rubbish_view);
		inBoxView.setRightTextColor("#ffffff");
		inBoxView.setRightTextBackground(R.drawable.badge_bg);
		setOnClickListenerForView(new View[] { inBoxView, draftView, contactView,
				sendedView, deletedView, rubbishView }, this);
		initData();

	}


	private void connecPop3() {

		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					MLog.i("AESNMail2", "预加载详情页成功");
					searFolder();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void searFolder() throws MessagingException {
		SearchTerm st = new SearchTerm() {
			@Override
			public boolean match(javax.mail.Message msg) {
				try {
					if ("aaa"
							.equals(((MimeMessage) msg).getMessageID())) {
						return true;
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		try {
			// Opens the shared folder read-write if it is closed, then runs a search whose result
			// is not kept. The term only matches a message whose Message-ID equals the literal.
			if (MailApp.folder != null) {
				if (!MailApp.folder.isOpen()) {
					MailApp.folder.open(Folder.READ_WRITE);
					MLog.i("AESNMail2", "MailApp.folder打开成功");
				}
				MLog.i("AESNMail2", "预加载详情页成功111" + MailApp.folder.isOpen());
				MailApp.folder.search(st);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEmailItemCount(int badge, int count) {

		// Counts above 99 show as "99+". Zero or less hides the badge.
		if (badge > 0) {
			String badgeStr =  (badge > 99 ? "99+" : badge + "");

			inBoxView.setRightText(badgeStr);
			inBoxView.setRightTextVisible(View.VISIBLE);
		} else {
			inBoxView.setRightText("");
			inBoxView.setRightTextVisible(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
			setBadge();

	}

	public void onEventMainThread(AllEmailEvent event) {
		setBadge();

	}

	/**
	 * The count is read on a worker thread and returned to the handler as message 1.
	 */
	private void setBadge() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int count = MailDBHelper.getInstance().getUnReadCount();
				Message msg = mHandler
						.obtainMessage();
				msg.arg1 = count;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void initData() {
		try {
			EmailUsersTable user = MailDBHelper.getInstance().getEmailUserInfo();
			// An empty password counts as not bound. exitLogin blanks it, so after logout the bind
			// screen opens here.
			if (user != null
					&& !TextUtils.isEmpty(user.getPassword())) {
				String userName = user.getUserName();
				// An existing session and info are reused. Otherwise login runs, and its message 2
				// brings control back here through handleMessage.
				if (MailApp.session == null || MailApp.info == null) {
					autoLogin(userName, user.getPassword());
				} else {
					setMainTitle(userName);
					startMailService();
					connecPop3();
					setBadge();
				}
			} else {
				startActivityForResult(new Intent(this, BindMailActivity.class),
						LOGIN_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startMailService() {
		startService(new Intent(this, EmailPoolService.class));
	}

	private void setMainTitle(String userName) {
		setTitle(userName + "@" + sharedPrefs.getEmailDomainName());
		setRightBtn("切换用户", this, "#2ca3ff");
	}

	private void autoLogin(final String userName, final String userPwd) {
		showProgressDialog("验证中...");
		// Created on the main thread before the worker reads it in setPop3Session.
		if (MailApp.info == null) {
			MailApp.info = new MailInfo(ESNBaseApplication.getContext());
		}
		final int type = sharedPrefs.getEmailType();

		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil.login(userName, userPwd, type, null);
				if (!TextUtils.equals(sharedPrefs.getEmailDomainName(),
						MailMainActivity.TYPE_THENOW)) {
					HttpUtil.setPop3Session(MailApp.info);
					HttpUtil.setPop3Folder();
				}
				mHandler.sendEmptyMessage(2);

				connecPop3();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If no session exists after the bind screen returns, this screen closes instead of
		// looping back.
		if (requestCode == LOGIN_CODE) {

			if (MailApp.session == null) {
				finish();
			} else {
				initData();
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.inbox_view) {
			startActivity(new Intent(this, InBoxMailActivity.class));
		} else if (id == R.id.right) {
			showExitDialog();
		} else if (id == R.id.rl_write_mail) {
			startActivity(new Intent(this, NewEmailActivity.class));
		} else if (id == R.id.contact_view) {
			Intent contactIntent = new Intent(this, MailSelectContactActivity.class);
			contactIntent.putExtra("TYPE", 2);
			startActivity(contactIntent);
		} else if (id == R.id.draft_view) {
			// The TYPE value selects which folder InBoxMailActivity lists.
			Intent draftIntent = new Intent(this, InBoxMailActivity.class);
			draftIntent.putExtra("TYPE", 5);
			startActivity(draftIntent);
		} else if (id == R.id.rubbish_view) {
			Intent rubbishIntent = new Intent(this, InBoxMailActivity.class);
			rubbishIntent.putExtra("TYPE", 2);
			startActivity(rubbishIntent);
		} else if (id == R.id.sended_view) {
			Intent sendedIntent = new Intent(this, InBoxMailActivity.class);
			sendedIntent.putExtra("TYPE", 4);
			startActivity(sendedIntent);
		} else if (id == R.id.deleted_view) {
			Intent deletedIntent = new Intent(this, InBoxMailActivity.class);
			deletedIntent.putExtra("TYPE", 3);
			startActivity(deletedIntent);
		}
	}

	private void handleMessage(Message msg) {
		// Runs for every message, including badge updates, not only after login.
		removeProgressDialog();
		if (msg.what == 1) {
			setEmailItemCount(msg.arg1, 0);
		} else {
			// A failed login leaves the session null and falls back to the bind screen.
			if (MailApp.session == null) {
				startActivityForResult(new Intent(this, BindMailActivity.class),
						LOGIN_CODE);
			} else {
				initData();
			}
		}

	}

	private void showExitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确认退出当前用户?");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						exitLogin();
						Intent intent = new Intent(MailMainActivity.this,
								BindMailActivity.class);
						// Passes false so the bind screen does not sign in again with the cleared
						// account.
						intent.putExtra(
								BindMailActivity.MAIL_AUTO_LOGIN,
								false);
						startActivityForResult(intent, LOGIN_CODE);
					}
				});
		builder.create().show();
	}

	private void exitLogin() {
		MailApp.clearCache(ESNBaseApplication.getContext(), false);
		EmailUsersTable user = MailDBHelper.getInstance().getEmailUserInfo();
		if (user != null) {
			user.setUserName("");
			user.setPassword("");
			// -1 together with the blank name and password marks the stored user as logged out.
			user.setUserId(-1);
			MailDBHelper.getInstance().updateUserInfo(user);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			removeProgressDialog();
			stopService(new Intent(this, EmailPoolService.class));
			stopService(new Intent(this, SendEmailService.class));
			MailHelper.getInstance().closeStore();
			// Clearing these shared statics makes the next launch connect again instead of reusing
			// a closed store.
			MailApp.pop3Session = null;
			MailApp.store = null;
			MailApp.folder = null;
			EventBus.getDefault().unregister(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the superclass teardown runs even if a step above throws.
		super.onDestroy();
	}
}
