package com.galnovex.email.bean;

import android.util.SparseArray;

import com.galnovex.email.db.EmailTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邮件类
 * 
 */
public class Email implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subject; // 邮件主题
	private String nickName; // 发件人的昵称
	private String address; // 发件人地址
	private String messageID; // 同一封邮件具有唯一的ID
	private List<SparseArray<String>> addresseeList; // 收件人
	private List<SparseArray<String>> copyPersonList; // 抄送人
	private String content; // 邮件内容
	private boolean replysign; // 是否回复
	private long sentdata; // 发送日期
	private String mailaddr; // 自己的邮件地址
	private boolean isAttachment; // 是否有附件
	/**
	 * Starts as 1, which is INBOX; the values match the EmailType constants.
	 */
	private int type = 1; // 收件箱（1），回收站（2），堆积邮件（3），已发送（4），草稿箱（5）
	private int number;
	private boolean isReaded; // 记录邮件是否是已读，true为已读
	private String charset; // 邮件编码
	private boolean html; // 是否为html(true为是)
	private boolean news;
	private ArrayList<String> attachments;
	private int mailIndex;

	/**
	 * Keys are the token that follows "cid:" in the HTML body; a null or empty map means there is
	 * nothing to wait for or to substitute.
	 */
	private Map<String, MailAttachments> contentAttchments;

	/**
	 * 获取邮件对象的所有类型
	 * 
	 */
	public static class EmailType {
		public final static int INBOX = 1; // 收件箱
		public final static int RUBBISH = 2; // 回收站
		public final static int DELETED = 3; // 堆积邮件
		public final static int SENDED = 4; // 已发送
		public final static int DRAFTS = 5; // 草稿箱
	}

	/**
	 * 根据本地数据库保存的数据获取邮件对象
	 * 
	 * @param tableMail
	 * @return
	 */
	public static Email getEmailFromDB(EmailTable tableMail) {
		// Only the columns the table offers are copied; recipients, copy list, own address, reply
		// flag and both attachment collections stay null or false, so getCompiledContent returns
		// the stored content unchanged until contentAttchments is set.
		Email mail = new Email();
		mail.setMessageID(tableMail.getMessageId());
		mail.setIsReaded(tableMail.isReaded());
		mail.setAddress(tableMail.getFromAddress());
		mail.setAttachment(tableMail.isAttachment());
		mail.setCharset(tableMail.getCharset());
		mail.setContent(tableMail.getContent());
		mail.setHtml(tableMail.isHtml());
		mail.setNickName(tableMail.getFromUser());
		mail.setMailIndex(tableMail.getMailIndex());
		mail.setSentdata(tableMail.getSendDate());
		mail.setSubject(tableMail.getSubject());
		mail.setType(tableMail.getType());
		mail.setNews(tableMail.isNews());
		mail.setNumber(tableMail.getNumber());

		return mail;
	}

	/**
	 * 获取收件人列表
	 * 
	 * @return
	 */
	public List<SparseArray<String>> getAddresseeList() {
		return addresseeList;
	}

	/**
	 * 设置收件人列表
	 * 
	 * @param addresseeList
	 */
	public void setAddresseeList(List<SparseArray<String>> addresseeList) {
		this.addresseeList = addresseeList;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isAttachment() {
		return isAttachment;
	}

	public void setAttachment(boolean isAttachment) {
		this.isAttachment = isAttachment;
	}

	public String getMailaddr() {
		return mailaddr;
	}

	public void setMailaddr(String mailaddr) {
		this.mailaddr = mailaddr;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getSentdata() {
		return sentdata;
	}

	public void setSentdata(long sentdata) {
		this.sentdata = sentdata;
	}

	public String getContent() {
		return content;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setIsReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取邮件抄送人列表
	 * 
	 * @return
	 */
	public List<SparseArray<String>> getCopyPersonList() {
		return copyPersonList;
	}

	public void setCopyPersonList(List<SparseArray<String>> copyPersonList) {
		this.copyPersonList = copyPersonList;
	}

	/**
	 * 判断附件是否下载完成
	 * 
	 * @return
	 */
	public boolean isLoadingOver() {
		boolean isOver = false;
		// A missing or empty map counts as finished at once.
		if (contentAttchments == null || contentAttchments.isEmpty()) {
			isOver = true;
		} else {
			int size = contentAttchments.size();
			int loadedSize = 0;
			// Saved files are counted only for HTML mail; for plain-text mail loadedSize stays 0,
			// so a non-empty map never matches size and the result is false.
			if (html && !contentAttchments.isEmpty()) {

				for (String cid : contentAttchments.keySet()) {
					// An entry counts once its background save has set a path; with 3 entries of
					// which 2 are saved, loadedSize is 2, which differs from 3, so the result is
					// false.
					if (contentAttchments.get(cid).getSavedFile() != null) {
						loadedSize++;
					}
				}
			}
			if (loadedSize == size) {
				isOver = true;
			}
		}
		return isOver;
	}

	/**
	 * 获取组装后的邮件内容
	 * 
	 * @return
	 */
	public String getCompiledContent() {
		String compilingContent = content;
		// Plain-text bodies and mails without inline parts are returned as stored.
		if (html && contentAttchments != null && !contentAttchments.isEmpty()) {
			for (String cid : contentAttchments.keySet()) {
				String savepath = contentAttchments.get(cid).getSavedFile();
				if (compilingContent.contains(cid) && savepath != null) {
					compilingContent = compilingContent.replace(
							"cid:" + cid, "file://" + savepath);
				}
			}
		}
		return compilingContent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isReplysign() {
		return replysign;
	}

	public void setReplysign(boolean replysign) {
		this.replysign = replysign;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public ArrayList<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<String> attachments) {
		this.attachments = attachments;
	}

	public Map<String, MailAttachments> getContentAttchments() {
		return contentAttchments;
	}

	public void setContentAttchments(
			Map<String, MailAttachments> contentAttchments) {
		this.contentAttchments = contentAttchments;
	}

	public void setMailIndex(int mailIndex) {
		this.mailIndex = mailIndex;
	}

	public int getMailIndex() {
		return mailIndex;
	}
}
