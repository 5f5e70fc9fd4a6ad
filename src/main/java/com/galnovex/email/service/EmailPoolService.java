/*
 * Periodically pulls every message of the INBOX folder through MailHelper, turns each into an
 * EmailTable row and stores the rows, with one sender contact per row, through MailDBHelper. A
 * Timer started from onStart, and restarted on each RefreshInBoxEvent, fires at once and then once
 * per cycle, and each tick hands the fetch to the shared thread pool. Rows are saved in pages of
 * up to 20. After each page the main-thread handler posts an AllEmailEvent, which carries the
 * refresh time of a pending RefreshInBoxEvent only on page 1. The liveSevice flag, cleared in
 * onDestroy, stops further ticks and saves.
 */
package com.galnovex.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.email.bean.AllEmailEvent;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.RefreshInBoxEvent;
import com.galnovex.email.custom.MailPersonInfoView;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.MessageUtil;
import com.galnovex.email.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Description:邮箱池服务
 */
public class EmailPoolService extends Service {

	/**
	 * Timer period in milliseconds for Timer.schedule: 3 * 100 * 1000 = 300000 ms, which is five
	 * minutes between fetches.
	 */
	private static final int FreshEmailCycle =  3 * 100 * 1000; // 刷新邮箱周期
	/**
	 * Written on the main thread and read from the timer and pool threads; it is set true on each
	 * start and false in onDestroy, and it gates both the fetch in each tick and every database
	 * save.
	 */
	private boolean liveSevice = true;
	private boolean isFirst = false;
	private String folderName = "INBOX";
	private int unReadCount = 0;
	/**
	 * Rows per saved batch, used as the modulus in invokeAllEmail.
	 */
	private int pageSize = 20;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	private Store store = null;
	/**
	 * Last RefreshInBoxEvent received. The handler reads its refresh time for the first page
	 * message and then clears it, so the time is attached once per request.
	 */
	private RefreshInBoxEvent freshEvent = null;
	
	/**
	 * Runs on the main thread once per saved page; what holds the page number, and only page 1
	 * gets the timestamp of a pending refresh request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AllEmailEvent event = new AllEmailEvent();
			if (msg.what==1 && null!=freshEvent) {
				event.setTimestamp(freshEvent.getRefreshTime());
			}
			EventBus.getDefault().post(event);
			freshEvent = null;
		}
	};
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isFirst = true;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The default onStartCommand calls this method, so each startService call restarts the
		// timer.
		super.onStart(intent, startId);
		// 启动定时器
		liveSevice = true;
		startTask();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pool tasks still running after this see the flag and skip saveEmail.
		liveSevice = false;
		EventBus.getDefault().unregister(this);
		mTimer.cancel();
		mTimerTask.cancel();
	}
	
	/**
	 * EventBus calls this on the main thread, once onCreate has registered the service; restarting
	 * the timer fetches at once with delay 0 instead of waiting for the next cycle.
	 */
	public void onEventMainThread(RefreshInBoxEvent event){
		freshEvent = event;
		startTask();
	}
	
	/**
	 * 开启定时器
	 */
	private void startTask(){
		// Cancels any earlier Timer and task first, so only one schedule runs however often this
		// is called.
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();
		
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (liveSevice){
					invokeAllEmail();
				}
			}
		};
		
		// Delay 0 runs the first fetch immediately; later runs follow every FreshEmailCycle ms.
		mTimer.schedule(mTimerTask, 0, FreshEmailCycle);
	}
	
	/**
	 * Called on the Timer thread; the work runs on the shared pool, so the Timer thread returns at
	 * once.
	 */
	private void invokeAllEmail(){
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				List<EmailTable> emails = new ArrayList<>();
				MLog.i("AESNMail", "EmailPool获取邮件开始");
				// A null or empty result leaves nothing to save and posts no event.
				javax.mail.Message[] allMessage = MailHelper.getInstance().getAllMail2(folderName);
				int page = 0;
				if (null!=allMessage && allMessage.length>0) {
					int totalCount = allMessage.length;

					// Walks from the highest index down, so the last element of the array is
					// stored first and lands in page 1.
					for (int i = totalCount - 1; i >= 0; i--) {
						MimeMessage message = (MimeMessage) allMessage[i];
						EmailTable table = new EmailTable();
						// A null message, or one whose parsing throws part way, still adds its
						// row, empty or partly filled, so the row count equals the array length.
						if (null != message) {
							try {
								table.setNumber(message.getMessageNumber());
								table.setEmailUserName(MailApp.info.getFromAddress());
								table.setMessageId(MessageUtil.getMessageID(message.getMessageID()));
								InternetAddress[] internetAddresses = (InternetAddress[]) message.getFrom();
								table.setFromAddress(internetAddresses[0].getAddress());
								table.setFromUser(MessageUtil.getNickame(message.getFrom(), message.getContentType()));
								table.setSubject(MessageUtil.getSubject(message.getSubject(), message.getContentType()));
								List<SparseArray<String>> toAddressList = MessageUtil.getMailAddress(message,
										"TO");
								parseToAddress(table, toAddressList);
								List<SparseArray<String>> ccAddressList = MessageUtil.getMailAddress(message,
										"CC");
								parseCcAddress(table, ccAddressList);
								table.setSendDate(message.getSentDate() == null ? 0 : message.getSentDate().getTime());
								table.setNews(MessageUtil.isNew(message.getFlags()));
								// Attachment detection runs only for account type 2; for other
								// types the flag keeps its default.
								if (MailApp.info.getType() == 2) {
									MessageUtil messageUtil = new MessageUtil();
									table.setAttachment(messageUtil.isAttachment(message));
								}
								table.setReaded(MessageUtil.isReaded(message.getFlags()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						emails.add(table);
						// A batch is flushed each time i reaches a nonzero multiple of 20. With 45
						// messages, indices 44..40 (5 rows) go as page 1 and 39..20 as page 2, and
						// 19..0 go after the loop as page 3.
						if (i % pageSize == 0 && i != 0) {// 20条一缓存
							page++;
							saveEmail(emails, page);
							emails.clear();
						}
					}
					// The rows left after the last flush, up to 20, form one more page. With 15
					// messages no index reaches a nonzero multiple of 20, so all 15 go here as
					// page 1; with 21 messages, index 20 alone is page 1 and 19..0 form page 2.
					if (emails.size() > 0) {
						saveEmail(emails,page+1);
					}
				}
			}
		});
	}

	/**
	 * 处理cc地址
	 * @param table
	 * @param ccAddressList
	 */
	private void parseCcAddress(EmailTable table, List<SparseArray<String>> ccAddressList){
		// Joins the CC entries into two comma lists, nicknames from key 0 and addresses from key
		// 1. A missing nickname adds an empty item, so both lists keep the same positions. Entries
		// (N, a@x) and (no name, b@x) give "N," and "a@x,b@x", and an empty list gives two empty
		// strings.
		StringBuffer ccUser = new StringBuffer();
		StringBuffer ccAddress = new StringBuffer();
		for (int i = 0; i < ccAddressList.size(); i++) {
			SparseArray<String> array = ccAddressList.get(i);
			String curNickName = !StringUtils.isNullOrEmpty(array.get(0)) ? array.get(0) : "";
			if (i == ccAddressList.size()-1) {
				ccUser.append(curNickName);
				ccAddress.append(array.get(1));
			}else{
				ccUser.append(curNickName+",");
				ccAddress.append(array.get(1)+",");
			}
		}
		table.setCopyUser(ccUser.toString());
		table.setCopyAddress(ccAddress.toString());
	}
	
	/**
	 * 处理to地址
	 * @param table
	 * @param toAddressList
	 */
	private void parseToAddress(EmailTable table, List<SparseArray<String>> toAddressList){
		// Builds the To fields with the same join as parseCcAddress.
		StringBuffer toUser = new StringBuffer();
		StringBuffer toAddress = new StringBuffer();
		for (int i = 0; i < toAddressList.size(); i++) {
			MailPersonInfoView mailPersonInfoView = new MailPersonInfoView(this);
			SparseArray<String> array = toAddressList.get(i);
			mailPersonInfoView.setData(array.get(0), array.get(1));
			String curNickName = !StringUtils.isNullOrEmpty(array.get(0)) ? array.get(0) : "";
			if (i == toAddressList.size()-1) {
				toUser.append(curNickName);
				toAddress.append(array.get(1));
			}else{
				toUser.append(curNickName + ",");
				toAddress.append(array.get(1) + ",");
			}
		}
		table.setToUser(toUser.toString());
		table.setToAddress(toAddress.toString());
	}
	
	/**
	 * Does nothing once liveSevice is false. Otherwise it saves the batch, posts EventUpdateDB,
	 * queues the page message and saves one contact per row; the contacts are derived before the
	 * list is cleared at the end.
	 */
	private void saveEmail(List<EmailTable> emails,int page){
		if (liveSevice) {
			MLog.i("AESNMail", "EmailPool邮件更新时间");
			MailDBHelper.getInstance().saveEmailList(emails);
			EventBus.getDefault().post(new EventUpdateDB(true));
			handler.obtainMessage(page,emails).sendToTarget();
			List<EmailContact> list = getEmailContactList(emails);
			if (null != list && list.size() > 0) {
				MailDBHelper.getInstance().savaEmailContactList(list);
			}
			emails.clear();
		}
	}
	
	/**
	 * Returns one contact per row, in row order, so a sender found in several rows yields several
	 * contacts. The result is never null.
	 */
	private List<EmailContact> getEmailContactList(List<EmailTable> mails){
		List<EmailContact> list = new ArrayList<>();
		for (EmailTable emailTable : mails) {
			EmailContact contact = createEmailContact(emailTable);
			list.add(contact);
		}
		return list;
	}
	
	/**
	 * Builds the contact from the row's sender name and address, takes the logo and sort key from
	 * the name, and ties the contact to the current account address.
	 */
	private EmailContact createEmailContact(EmailTable table){
		EmailContact contact = new EmailContact();
		String fromUser = table.getFromUser();
		contact.setNickName(fromUser);
		contact.setEmail(table.getFromAddress());
		contact.setLogo(EmailContactUtil.parseContactLogo(fromUser));
		contact.setSortLetters(EmailContactUtil.getSortKey(fromUser));
		contact.setEmailUserName(MailApp.info.getFromAddress());
		return contact;
	}
}
