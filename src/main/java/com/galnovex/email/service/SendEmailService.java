/*
 * Sends one composed mail per start on a worker thread and records the result in the local mail
 * table. onStartCommand reads the mail fields from the intent extras, snapshots them in a SentMail
 * and shows an ongoing notification, and the worker calls MailHelper.sendHtmlEmail and reports
 * success or failure to the main-thread handler. The handler restores the snapshot, replaces the
 * notification, saves the mail through sava2DB with type 4 on success or 5 on failure, and stops
 * the service for that start id. Tapping the notification broadcasts CLEAR_NOTI_ACTION, and the
 * registered receiver then cancels the notification and stops the service.
 */
package com.galnovex.email.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.email.R;
import com.galnovex.email.bean.AllEmailEvent;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SendEmailService extends Service {

	/**
	 * Set in every onStartCommand, before any handler message or notification tap can occur.
	 */
	private NotificationManager messageNotificatioManager;
	private EmailBroadcastReceiver broadcastReceiver;
	/**
	 * Action of the broadcast sent when the notification is tapped; onCreate registers the
	 * receiver for it.
	 */
	public final static String CLEAR_NOTI_ACTION = "clear_notification_action";
	/**
	 * Fields of the mail being handled. Each start overwrites them, and restoreState puts back the
	 * values of the start whose result has arrived.
	 */
	private String mailSubject,mailContent,mailSummary;
	private String[] mailTo,mailCc;
	private List<String> attachmentPaths;
	/**
	 * True on API 21 and above, where getNotification sets private lock-screen visibility.
	 */
	private boolean isLOLLIPOP = android.os.Build.VERSION.SDK_INT >= 21;
	private  Intent mIntent;
	/**
	 * The worker thread reports the send result here on the main thread, with what 1 for success
	 * and 0 for failure, the start id in arg1 and the mail's fields, as sent, in obj.
	 */
	private  Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Restoring first makes sava2DB below use this send's fields, even if a later start
			// has overwritten them since.
			if (msg.obj instanceof SentMail) {
				restoreState((SentMail) msg.obj);
			}
			switch (msg.what) {
			case 1:
				messageNotificatioManager.cancelAll();
				messageNotificatioManager.notify(1,getNotification("邮件发送成功!", false));
				// Success is stored as type 4, and AllEmailEvent is posted only on success, never
				// on failure.
				sava2DB(4);
				EventBus.getDefault().post(new AllEmailEvent());
				break;
			case 0:
				messageNotificatioManager.cancelAll();
				messageNotificatioManager.notify(1,getNotification("邮件发送失败,已保存到草稿箱!", false));
				// Failure is stored as type 5, the type sava2DB treats as a draft and updates in
				// place instead of copying.
				sava2DB(5);
				break;

			default:
				break;
			}
			// The send is done, so its intent is not redelivered on a restart.
			stopSelf(msg.arg1);
		};
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered once per service instance and released in onDestroy.
		broadcastReceiver = new EmailBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CLEAR_NOTI_ACTION);
		registerReceiver(broadcastReceiver, filter);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		 // This intent is kept for sava2DB, which reads MESSAGE_ID and the mail fields when the
		 // result arrives, as restored from the snapshot taken below. On a redelivered start the
		 // intent may be null, and the fields then keep their earlier values.
		 mIntent = intent;
        messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (intent != null) {
			attachmentPaths = intent.getStringArrayListExtra("ATTACHMENT_PATHS");
			mailTo = intent.getStringArrayExtra("TO");
			mailCc = intent.getStringArrayExtra("CC");
			mailSubject = intent.getStringExtra("SUBJECT");
			mailContent = intent.getStringExtra("CONTENT");
			mailSummary = intent.getStringExtra("SUMMARY");
		}
		// Taken after the reads, so a null intent carries the previous start's values; the worker
		// sends from this snapshot rather than from the fields.
		final SentMail state = new SentMail(mIntent, attachmentPaths, mailTo, mailCc, mailSubject, mailContent, mailSummary);
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					MailHelper.getInstance().sendHtmlEmail(state.attachmentPaths, state.to, state.cc, state.subject, state.content);
					// arg1 carries startId so that the handler stops only this start.
					handler.sendMessage(handler.obtainMessage(1, startId, 0, state));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, startId, 0, state));
				}
			}
		}).start();

		// Notification id 1 is shared, so the result notification later replaces this ongoing one.
		messageNotificatioManager.cancelAll();
		messageNotificatioManager.notify(1, getNotification("正在发送邮件...", true));
        // Asks the system to restart the service with the same intent if it is killed before
        // stopSelf(startId) runs.
        return Service.START_REDELIVER_INTENT;
    }

    /**
	 * 显示通知栏
	 *
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Notification getNotification(String tickerText, boolean isOngoing) {
		// Every notification from here is shown under id 1, with the app name as title and
		// tickerText as its text.
		Notification.Builder builder =new Notification.Builder(getApplicationContext());
		builder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
				.setTicker(tickerText)
				.setContentText(tickerText)
				.setSmallIcon(R.drawable.logo_new_email);
		if (isOngoing) {
			// With indeterminate set to true the max and progress values are ignored, and an
			// animated bar shows while the mail is sending.
			builder.setProgress(100, 100, true);
		}

		Intent intent = new Intent();
		intent.setAction(CLEAR_NOTI_ACTION);
		// Request code 0 and no flags, so every notification reuses the same broadcast to
		// CLEAR_NOTI_ACTION.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent, 0);
		builder.setContentIntent(pendingIntent);
		if (isLOLLIPOP) {
			builder.setVisibility(Notification.VISIBILITY_PRIVATE);
		}
		Notification notification = builder.build();
		if (!isOngoing) {
			// Only result notifications get the default sound, vibration and lights; the ongoing
			// one stays silent.
			notification.defaults = Notification.DEFAULT_ALL;
		}
		return notification;
	}

	/**
	 * 显示发送失败的提示
	 */
	private void showDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(getApplicationContext());
		builder.setTitle(getApplicationContext().getResources().getString(R.string.mail_prompt));
		builder.setMessage("邮件发送失败，已保存到草稿箱。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 关闭服务
	 */
	private void closeSevice(){
		// stopSelf() without an id stops the service even while other starts are still in
		// progress.
		this.stopSelf();
	}
	
	public class EmailBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (CLEAR_NOTI_ACTION.equals(intent.getAction().toString())) {
				messageNotificatioManager.cancel(1);
				closeSevice();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	private void sava2DB(int type){
		// Without an intent there is no MESSAGE_ID to look up, so nothing is saved.
		if (null==mIntent) {
			return;
		}
		String id = mIntent.getStringExtra("MESSAGE_ID");
		EmailTable table = new EmailTable();
		// A MESSAGE_ID names an existing row. A draft (type 5) is updated in place, while any
		// other type gets a new id from copyEmail and the id is cleared, so the save below inserts
		// the row as a new record. An id that matches no row leaves table null, and then nothing
		// is saved.
		if (!StringUtils.isNullOrEmpty(id)) {
			table = MailDBHelper.getInstance().getEmailById(id);
			if (null!=table) {
				// 非草稿邮件另存为新记录
				if (5!=table.getType()) {
					table = copyEmail(table);
					id = "";
				}
			}

		}else{
			// Without a MESSAGE_ID a fresh row is built as read, not new and HTML, and
			// MailApp.info is created if missing because the sender fields below read it.
			table.setReaded(true);
			table.setNews(false);
			table.setHtml(true);
			if (null==MailApp.info) {
				MailApp.info = new MailInfo(ESNBaseApplication.getContext());
			}
				
		}
		if (null != table) {
			
			table.setFromUser(MailApp.info.getUserName());
			table.setFromAddress(MailApp.info.getFromAddress());
			
			if (null != mailTo && mailTo.length>0) {
				String to = EmailContactUtil.array2String(mailTo);
				// On failure the sender name is replaced by the recipient list.
				if (type==5) {
					table.setFromUser(to);
				}
				table.setToAddress(to);
				table.setToUser(to);
			}
			if (null != mailCc && mailCc.length>0) {
				String cc = EmailContactUtil.array2String(mailCc);
				table.setCopyAddress(cc);
			}
			if (null != attachmentPaths && attachmentPaths.size()>0) {
				table.setAttachment(true);
				String pathStr = EmailContactUtil.list2String(attachmentPaths);
				table.setAttachMent(pathStr);
			}
			
			// An empty subject, content or summary keeps whatever value a loaded row already has.
			if (!StringUtils.isNullOrEmpty(mailSubject)) {
				table.setSubject(mailSubject);
			}
			if (!StringUtils.isNullOrEmpty(mailContent)) {
				table.setContent(mailContent);
			}
			if (!StringUtils.isNullOrEmpty(mailSummary)) {
				table.setSummary(mailSummary);
			}
			table.setType(type);
			table.setSendDate(System.currentTimeMillis());
			long curTime=System.currentTimeMillis();
			table.setSendDate(curTime);

			// An id that is still set means the existing draft is updated; otherwise the row is
			// inserted with the current time in milliseconds, as a string, for its message id.
			if (!StringUtils.isNullOrEmpty(id)) {
				MailDBHelper.getInstance().updateEmialTable(table);
			}else{
                table.setMessageId(""+curTime);
                MailDBHelper.getInstance().saveEmail(table);
			}
			EventBus.getDefault().post(new EventUpdateDB(true));

		}
	}

	private EmailTable copyEmail(EmailTable table){
		// Sets the id to one more than getLastEmailTableId, so the loaded row is saved as a new
		// record; the same object is changed and returned.
		table.setId(MailDBHelper.getInstance().getLastEmailTableId()+1);
		return table;
	}

	/**
	 * Copies one start's snapshot back into the fields that sava2DB reads.
	 */
	private void restoreState(SentMail state) {
		mIntent = state.intent;
		attachmentPaths = state.attachmentPaths;
		mailTo = state.to;
		mailCc = state.cc;
		mailSubject = state.subject;
		mailContent = state.content;
		mailSummary = state.summary;
	}

	/** The mail's fields as one start took them, handed with its result back to the main thread. */
	private static final class SentMail {
		final Intent intent;
		final List<String> attachmentPaths;
		final String[] to, cc;
		final String subject, content, summary;

		SentMail(Intent intent, List<String> attachmentPaths, String[] to, String[] cc, String subject,
				String content, String summary) {
			this.intent = intent;
			this.attachmentPaths = attachmentPaths;
			this.to = to;
			this.cc = cc;
			this.subject = subject;
			this.content = content;
			this.summary = summary;
		}
	}

}
