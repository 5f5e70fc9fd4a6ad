package com.galnovex.email.utils;

import com.galnovex.email.bean.Attachment;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailAttachmentModel;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.bean.MailReceiver;
import com.galnovex.email.bean.MyAuthenticator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.sun.mail.pop3.POP3Store;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * Reads the bound mailbox's folders and sends mail through MailApp's sessions.
 */
public class MailHelper {
	private static MailHelper instance;

	public static synchronized MailHelper getInstance() {
		if (instance == null) {
			instance = new MailHelper();
		}
		return instance;
	}

	private Store currentStore() {
		return MailApp.mailListStore != null ? MailApp.mailListStore : MailApp.store;
	}

	/** Opens (or reuses) the named folder read-write. */
	private Folder openFolder(String folderName) throws MessagingException {
		Folder folder = MailApp.folder;
		if (folder == null || !folder.getFullName().equalsIgnoreCase(folderName)) {
			if (folder != null && folder.isOpen()) {
				folder.close(true);
			}
			Store store = currentStore();
			if (store == null) {
				throw new MessagingException("mail store is not open");
			}
			if (!store.isConnected()) {
				store.connect();
			}
			folder = store.getFolder(folderName);
		}
		if (!folder.isOpen()) {
			folder.open(Folder.READ_WRITE);
		}
		MailApp.folder = folder;
		return folder;
	}

	public Message[] getAllMail2(String folderName) {
		try {
			Folder open = MailApp.folder;
			if (open != null && open.isOpen() && open.getStore() instanceof POP3Store) {
				open.close(false); // a POP3 session sees the mailbox as it was when opened: reopen for new mail
			}
			Message[] messages = openFolder(folderName).getMessages();
			MailApp.messages = messages;
			return messages;
		} catch (MessagingException e) {
			e.printStackTrace();
			return new Message[0];
		}
	}

	public List<MailReceiver> getAllMail(String folderName) throws MessagingException {
		Message[] messages = openFolder(folderName).getMessages();
		List<MailReceiver> list = new ArrayList<MailReceiver>();
		for (int i = messages.length - 1; i >= 0; i--) {
			list.add(new MailReceiver((MimeMessage) messages[i], i + 1));
		}
		return list;
	}

	/** The INBOX mail whose Message-ID is messageId, or null. */
	public MailReceiver getPop3MailById(String messageId) throws MessagingException {
		Message[] messages = openFolder("INBOX").getMessages();
		for (int i = messages.length - 1; i >= 0; i--) {
			MimeMessage m = (MimeMessage) messages[i];
			if (messageId != null && messageId.equals(m.getMessageID())) {
				return new MailReceiver(m, i + 1);
			}
		}
		return null;
	}

	public void reconnectPop3() throws MessagingException {
		closeStore();
		if (MailApp.store != null && !MailApp.store.isConnected()) {
			MailApp.store.connect();
		}
		openFolder("INBOX");
	}

	public void closeStore() {
		try {
			if (MailApp.folder != null && MailApp.folder.isOpen()) {
				MailApp.folder.close(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MailApp.folder = null;
	}

	public void destroy() {
		closeStore();
		for (Store s : new Store[] { MailApp.store, MailApp.mailListStore }) {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance = null;
	}

	public void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/**
	 * The comma-joined local paths of the attachments, or "" when one of them is not downloaded
	 * (no file, or an empty one, as MailDetailsActivity.downloadFile counts it).
	 */
	public String getlocalFileUrl(List<MailAttachmentModel> attachments) {
		if (attachments == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (MailAttachmentModel model : attachments) {
			String path = model.getFilePath();
			if (path == null || new File(path).length() == 0) {
				return "";
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(path);
		}
		return sb.toString();
	}

	/**
	 * Sends an HTML mail from the bound mailbox, one at a time, as its fields pass through the
	 * shared MailApp.info; throws when it is not sent.
	 */
	public synchronized void sendHtmlEmail(List<String> attachmentPaths, String[] to, String[] cc, String subject, String content)
			throws Exception {
		MailInfo info = MailApp.info;
		info.setReceivers(to);
		info.setCopyers(cc == null ? null : EmailContactUtil.array2String(cc));
		info.setSubject(subject);
		info.setContent(content);
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (attachmentPaths != null) {
			for (String path : attachmentPaths) {
				attachments.add(new Attachment(path));
			}
		}
		info.setAttachmentInfos(attachments);
		Session session = Session.getInstance(info.getSendProperties(),
				info.isValidate() ? new MyAuthenticator(info.getFromAddress(), info.getPassword()) : null);
		if (!HttpUtil.sendTextMail(info, session)) {
			throw new MessagingException("send failed");
		}
	}
}
