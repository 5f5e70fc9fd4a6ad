/*
 * Reads one received message through JavaMail. Header accessors decode the sender, recipients,
 * subject and flags, and several recursive walks descend the MIME tree to collect body text,
 * attachment names and sizes, inline images by Content-ID, or one attachment's stream. Each walk
 * treats multipart and message/rfc822 parts as containers and recurses into their children,
 * reparsing raw content as multipart when the library does not return a Multipart. The charset
 * taken from the top-level content type at construction is shared by the decoders: when it is
 * null, decoded names and subjects also pass through TranCharsetUtil.TranEncodeTOGB. Results live
 * in instance fields, so the html flag, the attachment flag and the inline-image map persist
 * across calls.
 */
package com.galnovex.email.bean;

import android.util.Log;
import android.util.SparseArray;

import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.TranCharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.IllegalWriteException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * Wraps one MimeMessage and parses it on demand. Body text, inline images and the html flag are
 * kept in fields that later calls add to rather than reset.
 */
public class MailReceiver implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The wrapped message that every accessor reads from; only the constructor sets it.
	 */
	private MimeMessage mimeMessage = null;

	public MimeMessage getMimeMessage() {
		return mimeMessage;
	}

	/**
	 * compileMailContent appends plain text here, and getMailContent empties both this buffer and
	 * mailHtmlContent on each call.
	 */
	private StringBuffer mailContent = new StringBuffer();
	private StringBuffer mailHtmlContent = new StringBuffer();
	/**
	 * Decoded names of parts with disposition "attachment", rebuilt by getAttachments;
	 * attachmentSizes holds each one's size in KB at the same index.
	 */
	private ArrayList<String> attachments = new ArrayList<String>();
	private ArrayList<Integer> attachmentSizes = new ArrayList<Integer>();
	private ArrayList<MailAttachmentModel> attachmentModels = new ArrayList<MailAttachmentModel>();
	/**
	 * Inline images keyed by Content-ID without angle brackets; getImages adds to it and never
	 * clears it, so a repeated image replaces its earlier entry.
	 */
	private Map<String, MailAttachments> contentAttachments= new HashMap<String,MailAttachments>();

	/**
	 * mailIndex是在收件箱列表数据集合中的索引
	 */
	private int mailIndex = 1;
	private String messageCode;// 用于无messageID邮件的标识
	/**
	 * Set by isContainAttch; nothing sets it back to false.
	 */
	private boolean isAttachment = false;
	/**
	 * 邮件构造方法
	 * 
	 * @param msg 要解析的MimeMessage
	 */
	public MailReceiver(MimeMessage msg, int mailIndex) {
		this.mimeMessage = msg;
		this.mailIndex = mailIndex;
		// If reading the content type throws, charset stays null and the decoders take the
		// TranEncodeTOGB path.
		try {
			this.charset = parseCharset(msg.getContentType());
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		// Made once per object, so getMessageID returns the same value on every call for a message
		// without a Message-ID.
		messageCode = newRandomUUID();
	}

	public int getMailIndex() {
		return mailIndex;
	}

	/**
	 * 返回邮件阅读情况
	 * 
	 * @return
	 * @throws MessagingException
	 */
	public boolean isReaded() throws MessagingException {
		Flags flags = this.mimeMessage.getFlags();
		System.out.println("mail flags:" + flags.toString());
		return flags.contains(Flags.Flag.SEEN);
	}

	/**
	 * 设置阅读标记
	 * 
	 * @param isSet
	 *            true 为已读
	 * @throws MessagingException
	 */
	public void setReadedState(boolean isSet) throws MessagingException {
		if (isSet) {
			if (mimeMessage != null) {
				mimeMessage.setFlag(Flags.Flag.SEEN, true);
			}
		} else {
			mimeMessage.setFlag(Flags.Flag.SEEN, false);
		}
	}

	/**
	 * 获得发件人的地址
	 * 
	 * @throws Exception
	 */
	public String getAddress() throws Exception {
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		// Only the first From address is used, and a null address becomes an empty string.
		String from = address[0].getAddress();
		String personal = address[0].getPersonal();
		if (from == null) {
			from = "";
		}
		
		return from;
	}

	/**
	 * 获取来自的昵称
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getNickame() throws Exception {
		String nickame = "";
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		String from = address[0].getAddress();
		String personal = address[0].getPersonal();
		if (from == null) {
			from = "";
		}
		// An absent or empty display name falls back to the address; a present name is re-encoded
		// only when the message declared no charset.
		if (personal == null || "".equals(personal)) {
			nickame = from;
		} else {
			if (charset == null) {
				nickame = TranCharsetUtil.TranEncodeTOGB(personal);
			} else {
				nickame = personal;
			}
		}
		return nickame;
	}

	public String getFromAddr() throws Exception {
		String frommail = "";
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		// Unlike getAddress, a null address is returned as null here.
		String from = address[0].getAddress();
		frommail = from;
		return frommail;
	}

	/**
	 * 获得邮件地址和昵称
	 * 
	 * @param type
	 *            邮件的收件、抄送和密送地址 TO CC BCC
	 * @return 地址列表数据集合
	 * @throws MessagingException
	 * @throws Exception
	 */
	public List<SparseArray<String>> getMailAddress(String type)
			throws Exception {
		List<SparseArray<String>> addressList = new ArrayList<SparseArray<String>>();
		InternetAddress[] address = null;
		String emailaddress = "";
		// The type is matched case-insensitively, so "cc" and "Cc" both select CC; any other value
		// throws before any header is read.
		if (type.toUpperCase(Locale.CHINA).equals("TO")) {
			address = (InternetAddress[]) mimeMessage
					.getRecipients(Message.RecipientType.TO);
		} else if (type.toUpperCase(Locale.CHINA).equals("CC")) {
			address = (InternetAddress[]) mimeMessage
					.getRecipients(Message.RecipientType.CC);
		} else if (type.toUpperCase(Locale.CHINA).equals("BCC")) {
			address = (InternetAddress[]) mimeMessage
					.getRecipients(Message.RecipientType.BCC);
		} else {
			System.out.println("error type!");
			throw new Exception("Error emailaddr type!");
		}
		// A header with no recipients gives null, so the list comes back empty.
		if (address != null) {
			for (int i = 0; i < address.length; i++) {
				emailaddress = address[i].getAddress();
				if (emailaddress == null)
					emailaddress = "";
				else {
					emailaddress = MimeUtility.decodeText(emailaddress);
				}
				String personal = address[i].getPersonal();
				String nickame = "";
				if (personal == null) {
					nickame = "";
				}else{
					nickame = MimeUtility.decodeText(personal);
				}
				// Each entry holds the decoded display name at key 0 (empty when absent) and the
				// decoded address at key 1.
				SparseArray<String> map = new SparseArray<String>();
				map.put(0, nickame);
				map.put(1, emailaddress);
				addressList.add(map);
			}
		}
		return addressList;
	}

	/**
	 * 获得邮件序列号
	 * 
	 * @return
	 */
	public int getMessageNumber() {
		return mimeMessage.getMessageNumber();
	}

	/**
	 * 不带MessageID的标识符
	 * 
	 * @return
	 */
	private String newRandomUUID() {
		// UUID text with the hyphens removed, which leaves 32 hex digits.
		String uuidRaw = UUID.randomUUID().toString();
		return uuidRaw.replaceAll("-", "");
	}

	/**
	 * 解码附件文件名
	 * 
	 * @return
	 */
	public String parseFileName(String temp) {
		if (temp == null)
			return null;
		try {
			String filename = "";

			// An encoded word labelled gb18030 is relabelled gb2312 before decoding, so
			// "=?gb18030?B?...?=" becomes "=?gb2312?B?...?=".
			if (temp.indexOf("=?gb18030?") != -1) {
				temp = temp.replace("gb18030", "gb2312");
			}
			filename = MimeUtility.decodeText(temp);
			// A failure in the re-encoding step is swallowed and the decoded name is kept.
			try {
				if (charset == null) {
					filename = TranCharsetUtil.TranEncodeTOGB(filename);
				}
			} catch (Exception e) {
			}
			return filename;
		} catch (Exception e) {
			// If decodeText fails, the raw undecoded name is returned instead.
			return temp;
		}
	}

	/**
	 * 获得邮件的主题
	 * @return
	 */
	public String getSubject() {
		String subject = "";
		try {
			// For a message without a Subject header, subject becomes null, the next line throws,
			// and the catch leaves null as the result.
			subject = mimeMessage.getSubject();
			if (subject.contains("=?gb18030?")) {
				subject = subject.replace("gb18030", "gb2312");
			}
			subject = MimeUtility
					.decodeText(subject);
			if (charset == null) {
				subject = TranCharsetUtil.TranEncodeTOGB(subject);
			}
		} catch (Exception e) {
		}
		return subject;
	}
	
	public String getBaseContent(){
		// Parsed lazily: an empty cached value, including a body that really is empty, triggers a
		// fresh walk with new buffers.
		if(StringUtils.isNullOrEmpty(baseContent)){
			MimeMessage message = mimeMessage;
			try {
				baseContent = getMailTextContent(message, new StringBuffer(), new StringBuffer());
			} catch (MessagingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baseContent;
	}

	/**
	 * Cached body text; getSummary overwrites it on every call.
	 */
	private String baseContent = "";
	/**
	 * 获得邮件摘要，取邮件正文并去掉html标签
	 * @return
	 * @throws Exception
	 */
	public String getSummary() throws Exception {
		// This placeholder text is returned when the body is empty or nothing is left after
		// stripping.
		String summary = "(该邮件没有文本摘要)";
		
		MimeMessage message = mimeMessage;
		// Fresh buffers are passed on each call, but the result is the html text whenever the html
		// field has been set by this or any earlier walk.
		baseContent = getMailTextContent(message, new StringBuffer(), new StringBuffer());
		if (!StringUtils.isNullOrEmpty(baseContent)) {
				String summaryPlainText = baseContent;
				summary = removeHtmlTag(summaryPlainText);
				if (StringUtil.isEmptyOrNull(summary)) {
					summary = "(该邮件没有文本摘要)";
				}
		}
		return summary;
	}

	/**
	 * 删除标签 注意当邮件包含html的body与script、style标签时，该方法可能会误杀
	 * 
	 * @param htmlStr
	 * @return
	 */
	private static String removeHtmlTag(String htmlStr) {
		String scriptRegex = "<script[^>]*?>[\\s\\S]*?<\\/script>";
		String styleRegex = "<style[^>]*?>[\\s\\S]*?<\\/style>";
		String htmlRegex = "<[^>]+>";
		// Because \s* also matches the empty string, this pattern removes every whitespace
		// character, so "a b\nc" becomes "abc".
		String spaceRegex = "\\s*|\t|\r|\n";
		Pattern p_script = Pattern.compile(scriptRegex, Pattern.CASE_INSENSITIVE);
		// 定义style的正则表达式
		Pattern p_style = Pattern.compile(styleRegex, Pattern.CASE_INSENSITIVE);
		Pattern p_html = Pattern.compile(htmlRegex, Pattern.CASE_INSENSITIVE);
		Pattern p_space = Pattern.compile(spaceRegex, Pattern.CASE_INSENSITIVE);

		// Order matters: script and style blocks go first along with their contents, and only then
		// the remaining tags; otherwise the script and style text would stay in the summary.
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll("");

		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		Matcher m_space = p_space.matcher(htmlStr);
		htmlStr = m_space.replaceAll(""); // 过滤空格回车标签
		htmlStr = htmlStr.replace("&nbsp;", "");
		// Removes the two-character sequence backslash-n, not a newline, since real newlines are
		// already gone.
		htmlStr = htmlStr.replace("\\n", "");
		// Removes the literal three-character sequence quote, plus, quote.
		htmlStr = htmlStr.replace("\"+\"", "");
		htmlStr = htmlStr.trim();
		return htmlStr; // 返回文本字符串
	}

	/**
	 * 获取邮件正文内容，有html部分时返回html内容，否则返回纯文本内容
	 * 
	 * @param part
	 * @param contentTxB
	 * @param contentHtmlB
	 * @return
	 * @throws MessagingException
	 * @throws IOException
	 */
	private String getMailTextContent(Part part, StringBuffer contentTxB,
			StringBuffer contentHtmlB) throws MessagingException, IOException {
		int count = 0;
		String contentType = part.getContentType();
		try {
			// Any content type containing "name", such as text/plain; name="a.txt", marks a named
			// part, and that part is kept out of the body text.
			boolean isHaveName = (contentType.indexOf("name") != -1) ? true : false;
			if (part.isMimeType("text/plain") && !isHaveName) {
				String content = (String) part.getContent();// 获取部分内容
				contentTxB.append(content);
			} else if (part.isMimeType("text/html") && !isHaveName) {
				// This instance field is never cleared, so it also decides what later calls
				// return.
				html = true;
				String content = (String) part.getContent();
				contentHtmlB.append(content);
			} else if (part.isMimeType("multipart/*")
					|| part.isMimeType("message/rfc822")) {
				if (part.getContent() instanceof Multipart) {
					// 得到复合体的对象
					Multipart multipart = (Multipart) part.getContent();
					// 得到节数
					int totals = multipart.getCount();
					for (count = 0; count < totals; count++) {
						getMailTextContent(multipart.getBodyPart(count),
								contentTxB, contentHtmlB);
					}
				} else {
					// When the content is not already a Multipart, the raw stream is parsed as
					// multipart and each body part is walked the same way.
					Multipart multipart = new MimeMultipart(
							new ByteArrayDataSource(part.getInputStream(),
									"multipart/*"));
					int totals = multipart.getCount();
					for (count = 0; count < totals; count++) {
						BodyPart subPart = multipart.getBodyPart(count);
						getMailTextContent(subPart, contentTxB, contentHtmlB);
					}
				}
			}
		} catch (Exception e) {
			// A failing part is logged and skipped, and the text gathered so far is still
			// returned.
			e.printStackTrace();
		}

		// Picks the html buffer whenever the field is true, so for a multipart/alternative message
		// holding both forms the html text wins.
		return html ? contentHtmlB.toString() : contentTxB.toString();
	}
	
	public long getSentData() throws MessagingException {
		Date sendDate = mimeMessage.getSentDate();
		long mail_time = 0;
		// A message without a Date header gives 0.
		if (sendDate != null) {
			mail_time = sendDate.getTime();
		}
		return mail_time;
	}


	/**
	 * 邮件内容
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMailContent() throws Exception {
		// getSummary refreshes baseContent, so getBaseContent below returns that value unless it
		// is empty, in which case it walks the message again.
		getSummary();
		String baseContent = getBaseContent();
		// Both buffers are left empty after each call; the returned text comes from baseContent,
		// not from these buffers.
		mailContent.setLength(0);
		mailHtmlContent.setLength(0);
		return baseContent;
	}



	public void setMailContent(StringBuffer content) {
		this.mailContent = content;
	}

	/**
	 * 判断此邮件是否需要回执，如需要回执返回true，否则返回false
	 * 
	 * @return
	 * @throws MessagingException
	 */
	public boolean getReplySign() throws MessagingException {
		boolean replySign = false;
		String needreply[] = mimeMessage
				.getHeader("Disposition-Notification-To");
		// Only the presence of the header counts; its value is not read.
		if (needreply != null) {
			replySign = true;
		}
		return replySign;
	}

	/**
	 * 获得此邮件的Message-ID,邮件没有Message-ID时返回生成的标识
	 * 
	 * @return
	 * @throws MessagingException
	 */
	public String getMessageID() throws MessagingException {
		String messageID = mimeMessage.getMessageID();
		// Falls back to the identifier made in the constructor.
		messageID = messageID == null ? messageCode : messageID;
		return messageID;
	}

	/**
	 * 判断此邮件是否已读，如果未读返回返回false,反之返回true
	 * 
	 * @return
	 * @throws MessagingException
	 */
	public boolean isNew() throws MessagingException {
		boolean isNew = false;
		Flags flags = ((Message) mimeMessage).getFlags();
		Flags.Flag[] flag = flags.getSystemFlags();
		// Returns true as soon as SEEN appears among the system flags.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == Flags.Flag.SEEN) {
				isNew = true;
				break;
			}
		}
		return isNew;
	}

	/**
	 * Null when the top-level content type has no charset parameter; getNickame, parseFileName and
	 * getSubject then re-encode through TranCharsetUtil.TranEncodeTOGB.
	 */
	private String charset;

	/**
	 * 获取此邮件的编码
	 * 
	 * @return
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * 获取附件名列表
	 * 
	 * @return
	 */
	public ArrayList<String> getAttachments() {
		// Each call empties the lists and walks the message again. attachmentSizes is refilled in
		// step.
		attachments.clear();
		attachmentSizes.clear();
		try {
			getAttacchment(mimeMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachments;
	}

	private void getAttacchment(Part part) throws Exception {
		if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			Object content = part.getContent();
			if (content instanceof Multipart) {
				// 得到复合体的对象
				Multipart multipart = (Multipart) content;
				// 得到节数
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					getAttacchment(multipart.getBodyPart(count));
				}
			} else if (content instanceof Part) {
				getAttacchment((Part) content);
			} else {
				Multipart multipart = new MimeMultipart(
						new ByteArrayDataSource(part.getInputStream(),
								"multipart/*"));
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					BodyPart subPart = multipart.getBodyPart(count);
					getAttacchment(subPart);
				}
			}
		} else {
			// Content-Disposition = attachment时为普通附件,且有附件名字
			if (part.getDisposition() != null
					&& part.getDisposition().equals("attachment")) {
				String filename = part.getFileName();
				// An attachment without a file name is logged and left out of both lists.
				if (filename != null) {
					filename = parseFileName(filename);
					// The size is the byte count divided by 1024 with integer division, so 1500
					// bytes gives 1, anything under 1024 gives 0, and an unknown size of -1 also
					// gives 0.
					attachmentSizes.add(part.getSize() / 1024);
					attachments.add(filename);
				} else {
					Log.e("content", "aaa unknown：" + filename);
				}
			}
		}
	}
	
	public Map<String, MailAttachments> getContentAttachments() {
		try {
			// Walks the whole message on each call and adds to the shared map; errors are logged,
			// and the map is returned as far as it was filled.
			getImages(mimeMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentAttachments;
	}

	/***
	 * 解析邮件获取被编码在邮件html中的图片附件
	 * @param part
	 * @throws Exception
	 */
	private void getImages(Part part) throws Exception {
		String contentType = part.getContentType();
		// Matches on the MIME type and also on substrings of the raw content type, so a type such
		// as application/octet-stream; name="a.png" counts as an image.
		if (part.isMimeType("image/jpeg") || part.isMimeType("image/png") || contentType.contains("image/")|| contentType.contains(".png") || contentType.contains(".jpg")) {
			String filename = part.getFileName();
			filename = parseFileName(filename);
			String[] IDs = part.getHeader("Content-ID");
			// Only images that carry a Content-ID are kept, and the angle brackets are stripped,
			// so "<img1@host>" is stored under "img1@host".
			if (IDs != null && IDs.length > 0) {
				String str = part.getHeader("Content-ID")[0].replace("<", "").replace(">", "");
				if (filename != null) {
					MailAttachments mailAttachment = new MailAttachments(filename, str, part.getInputStream(), true);
					contentAttachments.put(str, mailAttachment);
				} else {
					// parseFileName returns null for a part without a file name, so a random
					// 32-digit name is used.
					String uuid = newRandomUUID();
					MailAttachments mailAttachment = new MailAttachments(uuid, str, part.getInputStream(), true);
					contentAttachments.put(str, mailAttachment);
				}
			}
		} else if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			Object content = part.getContent();
			if (content instanceof Multipart) {
				// 得到复合体的对象
				Multipart multipart = (Multipart) content;
				// 得到节数
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					getImages(multipart.getBodyPart(count));
				}
			} else if (content instanceof Part) {
				getImages((Part) content);
			} else {
				Multipart multipart = new MimeMultipart(new ByteArrayDataSource(part.getInputStream(), "multipart/*"));
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					BodyPart subPart = multipart.getBodyPart(count);
					getImages(subPart);
				}
			}
		}
	}

	/**
	 * Set by any walk that meets an unnamed text/html part and never cleared.
	 */
	private boolean html;
	public boolean isHtml() {
		return html;
	}

	/**
	 * 解析邮件，把正文、图片和附件信息分别保存到对应的成员中
	 * 
	 * @param part
	 *            邮件内容
	 * @throws Exception
	 */
	private void compileMailContent(Part part) throws Exception {
		String contentType = part.getContentType();
		// Applies the same named-part test as getMailTextContent, but the text goes to the
		// mailContent and mailHtmlContent fields instead of buffers passed in by the caller.
		boolean isHaveName = (contentType.indexOf("name") != -1) ? true : false;
		if (part.isMimeType("text/plain") && !isHaveName) {
			String content = (String) part.getContent();
			mailContent.append(content);
		} else if (part.isMimeType("text/html") && !isHaveName) {
			html = true;
			String content = (String) part.getContent();
			mailHtmlContent.append(content);
		} else if (part.isMimeType("image/jpeg") || part.isMimeType("image/png") || "image/jpeg".equals(contentType) || "image/png".equals(contentType)) {
			String filename = parseFileName(part.getFileName());
			String str = part.getHeader("Content-ID")[0].replace("<", "").replace(">", "");
			if (filename != null) {
				MailAttachments mailAttachment = new MailAttachments(filename, str, part.getInputStream(), true);
				contentAttachments.put(str, mailAttachment);
			} else {
				String uuid = newRandomUUID();
				MailAttachments mailAttachment = new MailAttachments(uuid, str, part.getInputStream(), true);
				contentAttachments.put(str, mailAttachment);
			}
		} else if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			if (part.getContent() instanceof Multipart) {
				Multipart multipart = (Multipart) part.getContent();
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					compileMailContent(multipart.getBodyPart(count));
				}
			} else {
				Multipart multipart = new MimeMultipart(new ByteArrayDataSource(part.getInputStream(), "multipart/*"));
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					compileMailContent(multipart.getBodyPart(count));
				}
			}
		} else if (part.getDisposition() != null && part.getDisposition().equals("attachment")) {
			String filename = part.getFileName();
			if (filename != null) {
				filename = parseFileName(part.getFileName());
				attachmentSizes.add(part.getSize() / 1024);
				attachments.add(filename);
			} else {
				Log.e("content", "aaa unknown：" + filename);
			}
		} else {
			// Parts that match no branch are only logged.
			Log.e(getClass().getSimpleName(), part.toString() + "->aa:" + part.getContentType() + ",FileName:" + part.getFileName() + ",InputStream:" + part.getInputStream().toString());
		}
	}

	public void delectEmailFromPopFolder() throws MessagingException {
		// The flag is set and, where the message allows it, saved before the store is closed.
		mimeMessage.setFlag(Flags.Flag.DELETED, true);
		// 设置完后，需要保存下
		try {
			mimeMessage.saveChanges();
		} catch (IllegalWriteException e) {
			e.printStackTrace();
		}
		MailHelper.getInstance().closeStore();
	}

	/**
	 * Result slot for the recursive search; the public searchAttachment resets it before each
	 * walk.
	 */
	private InputStream inputStream;
	/**
	 * 搜索附件流
	 * 
	 * @param name
	 * @return
	 */
	public synchronized InputStream searchAttachment(String name) {
		// The method is synchronized because the search passes its result through this shared
		// field.
		inputStream = null;
		try {
			searchAttachment(name, mimeMessage);
			if (inputStream != null) {
				return inputStream;
			} else {
				MLog.i("TAG","没有找到该附件");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	private void searchAttachment(String atName, Part part) throws Exception {
		if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			Object content = part.getContent();
			if (content instanceof Multipart) {
				// 得到复合体的对象
				Multipart multipart = (Multipart) content;
				// 得到节数
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					searchAttachment(atName, multipart.getBodyPart(count));
				}
			} else if (content instanceof Part) {
				searchAttachment(atName, (Part) content);
			} else {
				Multipart multipart = new MimeMultipart(
						new ByteArrayDataSource(part.getInputStream(),
								"multipart/*"));
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					BodyPart subPart = multipart.getBodyPart(count);
					searchAttachment(atName, subPart);
				}
			}
		} else {
			if (part.getDisposition() != null
					&& part.getDisposition().equals("attachment")) {
				String filename = part.getFileName();
				// 检查附件名称，解码
				if (filename != null) {
					filename = parseFileName(part.getFileName());
					// The comparison uses the decoded name, the same form that getAttachments
					// returns.
					if (filename.equals(atName)) {
						// The last matching part wins. The field is reset at the start of each
						// search, so a search that finds nothing returns null.
						inputStream = part.getInputStream();
					}
				} else {
					Log.e("content", "aaa unknown：" + filename);
				}
			}
		}
	}

	/**
	 * 获取邮件默认编码
	 * @param charset
	 * @return
	 */
	private String parseCharset(String charset) {
		// The matching is case-sensitive: "gbk" yields GBK, "GB2312" or "gb18030" yield gb2312,
		// and any other value is cut out of the header.
		if (charset.contains("charset")) {
			if (charset.contains("gbk")) {
				charset = "GBK";
			} else if (charset.contains("GB2312") || charset.contains("gb18030")) {
				charset = "gb2312";
			} else {
				// Skips the 8 characters of "charset=", so text/plain; charset="UTF-8";
				// format=flowed leaves "UTF-8"; format=flowed; then the quotes are dropped and the
				// text is cut at the first semicolon, giving UTF-8.
				charset = charset.substring(charset.indexOf("charset") + 8);
				charset = charset.replace("\"", "");
				if (charset.contains(";")) {
					int i = charset.indexOf(";");
					charset = charset.substring(0, i);
				}
			}
		} else {
			// A content type without a charset parameter gives null.
			charset = null;
		}
		return charset;
	}
	
	public boolean isAttachment() throws IOException, MessagingException {
		// Since isAttachment is never reset, the result is true if this walk or any earlier walk
		// found a named attachment.
		isContainAttch(mimeMessage);
		return isAttachment;
	}
	
	private void isContainAttch(Part part) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			if (part.getContent() instanceof Multipart) {
				// 得到复合体的对象
				Multipart multipart = (Multipart) part.getContent();
				// 得到节数
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					isContainAttch(multipart.getBodyPart(count));
				}
			} else {
				Multipart multipart = new MimeMultipart(
						new ByteArrayDataSource(part.getInputStream(),
								"multipart/*"));
				int totals = multipart.getCount();
				for (int count = 0; count < totals; count++) {
					BodyPart subPart = multipart.getBodyPart(count);
					isContainAttch(subPart);
				}
			}
		} else {
			if (part.getDisposition() != null && part.getDisposition().equals("attachment")) {
				String filename = part.getFileName();
				// 检查附件名称
				if (filename != null) {
					// Only parts with disposition "attachment" and a file name count.
					isAttachment = true;
				}
			}
		}
	}
	
	public ArrayList<Integer> getAttachmentSizes() {
		// Filled by getAttachments; it is empty before the first call and lines up index by index
		// with the names that call returns.
		return attachmentSizes;
	}

}
