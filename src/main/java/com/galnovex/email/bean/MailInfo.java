package com.galnovex.email.bean;

import android.content.Context;

import com.galnovex.email.utils.EmailSharedPreferences;

import java.util.List;
import java.util.Properties;

/**
 * The bound mailbox (servers from EmailSharedPreferences, the user's login) and the fields of a
 * mail being sent.
 */
public class MailInfo {
	private final EmailSharedPreferences prefs;
	private String userName;
	private String password;
	private boolean validate;
	private String fromAddress;
	private String[] receivers;
	private String copyers;
	private String subject;
	private String content;
	private List<Attachment> attachmentInfos;

	public MailInfo(Context context) {
		prefs = EmailSharedPreferences.getSharedPrefs(context);
		fromAddress = prefs.getEmailFromAddress();
	}

	/** Receiving (IMAP or POP3) server host. */
	public String getMailServerHost() {
		return prefs.getEmailReceiveAddress();
	}

	/** 1: POP3, 2: IMAP first. */
	public int getType() {
		return prefs.getEmailType();
	}

	/** SMTP and IMAP settings. */
	public Properties getSendProperties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", prefs.getEmailSendAddress());
		p.put("mail.smtp.port", String.valueOf(prefs.getEmailSendPort()));
		p.put("mail.smtp.auth", validate ? "true" : "false");
		p.put("mail.imap.port", String.valueOf(prefs.getEmailReceivePort()));
		if (prefs.getEmailSendIsSSL()) {
			p.put("mail.smtp.ssl.enable", "true");
		}
		if (prefs.getEmailReceiveIsSSL()) {
			p.put("mail.imap.ssl.enable", "true");
		}
		return p;
	}

	/** SMTP and POP3 settings. */
	public Properties getPop3Properties() {
		Properties p = getSendProperties();
		p.put("mail.pop3.port", String.valueOf(prefs.getEmailReceivePort()));
		if (prefs.getEmailReceiveIsSSL()) {
			p.put("mail.pop3.ssl.enable", "true");
		}
		return p;
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean isValidate() { return validate; }
	public void setValidate(boolean validate) { this.validate = validate; }
	public String getFromAddress() { return fromAddress; }
	public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
	public String[] getReceivers() { return receivers; }
	public void setReceivers(String[] receivers) { this.receivers = receivers; }
	public String getCopyers() { return copyers; }
	public void setCopyers(String copyers) { this.copyers = copyers; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public List<Attachment> getAttachmentInfos() { return attachmentInfos; }
	public void setAttachmentInfos(List<Attachment> attachmentInfos) { this.attachmentInfos = attachmentInfos; }
}
