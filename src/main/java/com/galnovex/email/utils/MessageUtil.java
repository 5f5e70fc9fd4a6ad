/*
 * Provides static helpers that turn JavaMail message data (recipients, sender, subject, flags,
 * content type charset) into plain strings, plus one instance check for attachments. Sender and
 * subject text is re-encoded through TranCharsetUtil only when parseCharset finds no charset in
 * the content type string passed in. Attachment detection is the one stateful path: isAttachment
 * starts a recursive walk in isContainAttch, which records a hit in the isAttachment field, and
 * the method then returns that field.
 */
package com.galnovex.email.utils;

import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class MessageUtil {

	/**
	 * Set to true by isContainAttch when it meets a part with attachment disposition and a file
	 * name; the walk only ever sets it, never clears it.
	 */
	private boolean isAttachment = false;

	/**
	 * 获取邮件的唯一编号, 如果为空则随机生成
	 * 
	 * @param MessageID
	 * @return
	 */
	public static String getMessageID(String MessageID) {
		// A generated ID is a random UUID with its dashes removed, so it is 32 hex characters.
		return MessageID == null ? MessageUtil.newRandomUUID() : MessageID;
	}

	/**
	 * 获取邮件指定类型(TO/CC/BCC)收件人的用户名和地址
	 * 
	 * @param mimeMessage
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static List<SparseArray<String>> getMailAddress(MimeMessage mimeMessage, String type) throws Exception {
		// Each entry maps key 0 to the decoded personal name and key 1 to the decoded address,
		// with "" standing in for a null value; no recipients of the type gives an empty list.
		List<SparseArray<String>> addrs = new ArrayList<SparseArray<String>>();

		// Upper-casing makes the type match regardless of case, so "cc" and "Cc" both select CC.
		type = type.toUpperCase(Locale.CHINA);
		InternetAddress[] adds = null;
		if (type.equals("TO")) {
			adds = (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.TO);
		} else if (type.equals("CC")) {
			adds = (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.CC);
		} else if (type.equals("BCC")) {
			adds = (InternetAddress[]) mimeMessage.getRecipients(Message.RecipientType.BCC);
		} else {
			System.out.println("error type!");
			throw new Exception("Error emailaddr type!");
		}

		if (adds != null) {
			for (int i = 0; i < adds.length; i++) {
				String email = adds[i].getAddress();
				email = email != null ? MimeUtility.decodeText(email) : "";

				//此处不能使用Nick，因为此处应该使用用户名而不是nickName
				String name = adds[i].getPersonal();
				name = name != null ? MimeUtility.decodeText(name) : "";

				SparseArray<String> add = new SparseArray<String>();
				add.put(0, name);
				add.put(1, email);
				addrs.add(add);
			}
		}

		return addrs;
	}

	/**
	 * 获取邮件发件人昵称，昵称为空时返回地址
	 * 
	 * @param froms
	 * @param Charset
	 * @return
	 */
	public static String getNickame(Address[] froms, String Charset) {
		// The cast and index require froms to hold at least one InternetAddress.
		InternetAddress[] addrs = (InternetAddress[]) froms;
		String addr = addrs[0].getAddress();
		String name = addrs[0].getPersonal();
		addr = addr == null ? "" : addr;
		// A null or empty personal name falls back to the address, so a sender with no name shows
		// as the address.
		if (name != null && !"".equals(name)) {
			if (parseCharset(Charset) == null) {
				name = TranCharsetUtil.TranEncodeTOGB(name);
			}
		} else {
			name = addr;
		}
		return name;
	}

	/**
	 * 获取邮件的主题
	 * 
	 * @param subject
	 * @param Charset
	 * @return
	 */
	public static String getSubject(String subject, String Charset) {
		try {
			// A gb18030 encoded-word label is swapped for gb2312 before decoding; if decoding then
			// throws, the subject is returned with that swap already applied.
			if (subject.contains("=?gb18030?")) {
				subject = subject.replace("gb18030", "gb2312");
			}
			subject = MimeUtility.decodeText(subject);
		} catch (Exception ex) {
			return subject;
		}
		try {
			// Re-encoding runs only when the content type string holds no "charset"; any failure
			// here is ignored and the decoded subject is returned.
			if (parseCharset(Charset) == null)
				subject = TranCharsetUtil.TranEncodeTOGB(subject);
		} catch (Exception ex) {
		}

		return subject;
	}

	/**
	 * 判断此邮件是否已读
	 * 
	 * @return
	 */
	public static boolean isReaded(Flags flags) {
		return flags.contains(Flags.Flag.SEEN);
	}

	/**
	 * 是否是新邮件
	 * 
	 * @param flags
	 * @return
	 */
	public static boolean isNew(Flags flags) {
		// The message counts as new unless SEEN is among its system flags, the opposite of
		// isReaded.
		boolean isnew = true;
		Flags f = flags;
		Flags.Flag[] flag = f.getSystemFlags();
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == Flags.Flag.SEEN) {
				isnew = false;
				break;
			}
		}
		return isnew;
	}

	/**
	 * 判断此邮件是否包含附件
	 * 
	 * @param mimeMessage
	 * @return
	 * @throws MessagingException
	 * @throws IOException
	 */
	public boolean isAttachment(MimeMessage mimeMessage) throws IOException, MessagingException {

		isContainAttch(mimeMessage);
		return isAttachment;
	}

	private void isContainAttch(Part part) throws MessagingException, IOException {

		// Multipart and embedded rfc822 parts are searched depth first; any other part is a leaf
		// whose disposition is checked.
		if (part.isMimeType("multipart/*") || part.isMimeType("message/rfc822")) {
			Object content = part.getContent();
			if (content instanceof Multipart) {
				Multipart multipart = (Multipart) content;
				// 复杂体的邮件
				int counts = multipart.getCount();
				for (int i = 0; i < counts; i++) {
					isContainAttch(multipart.getBodyPart(i));
				}
			} else if (content instanceof Part) {
				// An embedded message is walked as a part of its own.
				isContainAttch((Part) content);
			} else {
				// When the content is neither a Multipart nor a Part, the raw stream is parsed as one.
				Multipart multipart = new MimeMultipart(new ByteArrayDataSource(part.getInputStream(), "multipart/*"));
				int counts = multipart.getCount();
				for (int i = 0; i < counts; i++) {
					isContainAttch(multipart.getBodyPart(i));
				}
			}
		} else {
			String disp = part.getDisposition();
			// A leaf counts only when its disposition is exactly attachment and it has a file
			// name, so inline parts are not counted.
			if (disp != null && disp.equals(Part.ATTACHMENT))
				if (part.getFileName() != null)
					isAttachment = true;
		}
	}

	private static String parseCharset(String str) {
		String charSet = null;
		if (str.contains("charset")) {
			// For "text/plain; charset=\"utf-8\"; format=flowed", start points past "charset=",
			// the substring is "\"utf-8\"; format=flowed", and removing quotes and cutting at ";"
			// yields "utf-8".
			int start = str.indexOf("charset") + "charset".length() + 1;
			// The gbk, GB2312 and gb18030 checks look at the whole string with exact case and
			// return fixed names before any substring is taken.
			if (str.contains("gbk")) {
				charSet = "GBK";
			} else if (str.contains("GB2312") || str.contains("gb18030")) {
				charSet = "gb2312";
			} else {
				charSet = str.substring(start);
				charSet = charSet.replace("\"", "");
				if (charSet.contains(";")) {
					charSet = charSet.substring(0, charSet.indexOf(";"));
				}
			}
		}
		return charSet;
	}
	
	private static String newRandomUUID() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
}
