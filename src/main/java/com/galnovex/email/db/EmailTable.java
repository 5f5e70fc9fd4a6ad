/*
 * Holds one stored mail message as a Serializable xUtils entity mapped to the "email" table, with
 * one column per field under the same name. MailDBHelper writes and reads these rows. It finds a
 * message by messageId together with emailUserName, the address of the account the message was
 * saved under. It sorts and counts on type, sendDate and isReaded. The rest is getters and setters
 * plus a toString that prints every field.
 */
package com.galnovex.email.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * These column names are the stored schema. The upgrade listener in MailDBHelper drops only the
 * email_users table, so this table is not recreated when the database version changes.
 */
@Table(name = "email")
public class EmailTable implements Serializable {

    /**
     * Row key. MailDBHelper's update and saveOrUpdate calls receive the whole object with this key
     * set, and getLastEmailTableId returns it for the last row read.
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Paired with emailUserName in isInLocal and getEmailById. deleteEmailById matches on this
     * value alone.
     */
    @Column(name = "messageId")
    private String messageId;
    /**
     * New objects start at 1. MailDBHelper's emptiness checks and unread count look only at type 1
     * rows, and it counts type 4 rows separately.
     */
    @Column(name = "type")
    private int type = 1;// 邮件的类型
    @Column(name = "fromUser")
    private String fromUser;
    @Column(name = "fromAddress")
    private String fromAddress;
    @Column(name = "toUser")
    private String toUser;
    @Column(name = "toAddress")
    private String toAddress;
    @Column(name = "copyAddress")
    private String copyAddress;
    @Column(name = "copyUser")
    private String copyUser;
    @Column(name = "bSendUser")
    private String bSendUser;
    @Column(name = "bSendAddress")
    private String bSendAddress;
    @Column(name = "subject")
    private String subject;
    @Column(name = "summary")
    private String summary;
    @Column(name = "content")
    private String content;
    @Column(name = "attachMent")
    private String attachMent;
    @Column(name = "html")
    private boolean html;
    /**
     * The listing queries order on this value with the descending flag, so later dates come first.
     */
    @Column(name = "sendDate")
    private long sendDate;
    @Column(name = "news")
    private boolean news;
    /**
     * getUnReadCount counts rows where this is false, and both listing queries use it as a second
     * sort key.
     */
    @Column(name = "isReaded")
    private boolean isReaded;
    @Column(name = "isAttachment")
    private boolean isAttachment;
    @Column(name = "mailIndex")
    private int mailIndex;
    @Column(name = "charset")
    private String charset;
    @Column(name = "isLoaded")
    private boolean isLoaded;
    @Column(name = "replysign")
    private boolean replysign;
    @Column(name = "number")
    private int number;
    /**
     * MailDBHelper.saveEmail overwrites this with the current account's address just before
     * insert, so any value set by the caller is replaced.
     */
    @Column(name = "emailUserName")
    private String emailUserName;



	public boolean isReplysign() {
		return replysign;
	}

	public void setReplysign(boolean replysign) {
		this.replysign = replysign;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Setter names drop the "is" of their field: setLoaded, setReaded and setAttachment write
	 * isLoaded, isReaded and isAttachment.
	 */
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getToUser() {
		return toUser;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getCopyAddress() {
		return copyAddress;
	}

	public String getCopyUser() {
		return copyUser;
	}

	public String getbSendUser() {
		return bSendUser;
	}

	public String getbSendAddress() {
		return bSendAddress;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public String getAttachMent() {
		return attachMent;
	}

	public boolean isHtml() {
		return html;
	}

	public long getSendDate() {
		return sendDate;
	}

	public boolean isNews() {
		return news;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public boolean isAttachment() {
		return isAttachment;
	}

	public int getMailIndex() {
		return mailIndex;
	}

	public String getCharset() {
		return charset;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setCopyAddress(String copyAddress) {
		this.copyAddress = copyAddress;
	}

	public void setCopyUser(String copyUser) {
		this.copyUser = copyUser;
	}

	public void setbSendUser(String bSendUser) {
		this.bSendUser = bSendUser;
	}

	public void setbSendAddress(String bSendAddress) {
		this.bSendAddress = bSendAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAttachMent(String attachMent) {
		this.attachMent = attachMent;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public void setAttachment(boolean isAttachment) {
		this.isAttachment = isAttachment;
	}

	public void setMailIndex(int mailIndex) {
		this.mailIndex = mailIndex;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * 获取邮件所属的邮箱地址
	 * 
	 * @return
	 */
	public String getEmailUserName() {
		return emailUserName;
	}

	/**
	 * 设置邮件所属的邮箱地址
	 * 
	 * @param emailUserName
	 */
	public void setEmailUserName(String emailUserName) {
		this.emailUserName = emailUserName;
	}

	/**
	 * Prints content and summary in full, so the result can be as long as the message body.
	 */
	@Override
	public String toString() {
		return "EmailTable{" + "id=" + id + ", messageId='" + messageId + '\''
				+ ", type=" + type + ", fromUser='" + fromUser + '\''
				+ ", fromAddress='" + fromAddress + '\'' + ", toUser='"
				+ toUser + '\'' + ", toAddress='" + toAddress + '\''
				+ ", copyAddress='" + copyAddress + '\'' + ", copyUser='"
				+ copyUser + '\'' + ", bSendUser='" + bSendUser + '\''
				+ ", bSendAddress='" + bSendAddress + '\'' + ", subject='"
				+ subject + '\'' + ", summary='" + summary + '\''
				+ ", content='" + content + '\'' + ", attachMent='"
				+ attachMent + '\'' + ", html=" + html + ", sendDate="
				+ sendDate + ", news=" + news + ", isReaded=" + isReaded
				+ ", isAttachment=" + isAttachment + ", mailIndex=" + mailIndex
				+ ", charset='" + charset + '\'' + ", isLoaded=" + isLoaded
				+ ", replysign=" + replysign + ", number=" + number
				+ ", emailUserName=" + emailUserName
				 + '}';
	}
}
