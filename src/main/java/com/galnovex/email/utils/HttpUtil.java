/*
 * Logs in to a mail account and sends mail through JavaMail, keeping all connection state in
 * static fields of MailApp (info, session, pop3Session, store, mailListStore, folder). login
 * stores the credentials in MailApp.info. For loadType 2 it tries IMAP through setIMAPSession, and
 * otherwise, or when IMAP fails, it falls back to setPop3Session. It reports the result to a
 * Handler as what 2 for success and 0 for failure. On the IMAP path the INBOX is opened on a
 * shared thread pool, so MailApp.folder may still be unset when the success message arrives. The
 * three send methods each build a multipart message with an HTML body and file attachments, send
 * it with Transport.send, and return false when receivers are null or a MessagingException is
 * thrown.
 */
package com.galnovex.email.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.email.bean.Attachment;
import com.galnovex.email.bean.Email;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailAttachments;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.bean.MyAuthenticator;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 邮件收发工具类
 */
public class HttpUtil {
    /**
     * Log tag used by every MLog call in this class.
     */
    public static final String MAIL_TAG="AESNMail";
    /**
     * 登陆邮箱，loadType为2时先尝试IMAP，失败后使用POP3
     * @param name
     * @param password
     * @param loadType
     * @param handler
     */
    public static void login(String name,String password,int loadType,final Handler handler){
    	// Both session setups read the host, user name and password back from MailApp.info, so
    	// these fields must be set before either is called.
    	MailApp.info.setUserName(name);
		MailApp.info.setPassword(password);
		// Turning validation on makes setIMAPSession and setPop3Session build a MyAuthenticator.
		MailApp.info.setValidate(true);
		MLog.i(MAIL_TAG, name+"..");
		if(loadType == 2){
			// The session is cleared first so that a non-null value after setIMAPSession proves
			// this call connected, because that method assigns it only after store.connect
			// returns.
			MailApp.session = null;
			setIMAPSession(MailApp.info);
			if( MailApp.session != null){
				MLog.i(MAIL_TAG, "IMAP连接成功");
				if(handler != null){
				// Message 2 means an account is connected; nothing is sent when handler is null.
				handler.sendEmptyMessage(2);
				}
				return;
			}
		}
			// Reached for any loadType other than 2 and after an IMAP failure; setPop3Session
			// nulls pop3Session on any exception, so null here means this attempt failed.
			setPop3Session(MailApp.info);
			if(MailApp.pop3Session == null){
				if(handler != null){
					handler.sendEmptyMessage(0);
				}
			}else{
				MLog.i(MAIL_TAG, "POP3连接成功");
				// The POP3 store and session are copied into the fields the IMAP path fills, so
				// later code can read mailListStore and session whichever protocol connected.
				MailApp.mailListStore = MailApp.store;
				MailApp.session = MailApp.pop3Session;
				if(handler != null){
					handler.sendEmptyMessage(2);
				}
			}
    }
	/**
	 * 获取IMAP Session
	 */
	public static void setIMAPSession(MailInfo info){
		try {
				MyAuthenticator authenticator = null;
				// The IMAP session uses the send properties; the authenticator is keyed on the
				// from address, while store.connect below passes the user name explicitly.
				Properties pro = info.getSendProperties();
				//如果使用身份验证发送邮件
				if(info.isValidate()){
					//构建授权信息，用于进行用户认证或者登陆
					authenticator = new MyAuthenticator(info.getFromAddress(),info.getPassword());
				}
		
				Session session = Session.getInstance(pro, authenticator);
				Store store = session.getStore("imap");
				store.connect(MailApp.info.getMailServerHost(), MailApp.info.getUserName(), MailApp.info.getPassword());
				// Session and store are published only after connect succeeds, so on a
				// MessagingException neither field changes, which login relies on.
				MailApp.session = session;
				MailApp.mailListStore = store;
				
				// Returns at once; the INBOX is opened later on a pool thread.
				setImapFolder();//需要打开文件夹
		}  catch (MessagingException e) {
				
				try {
					// A failure is only logged; MailApp.session keeps its previous value, which is
					// null when called from login.
					MLog.i(MAIL_TAG, "setIMAPException -----"+e.toString());
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		}
	}
	
	/**
     * 设置POP3Session
     * @param info
     */
	public static void setPop3Session(MailInfo info){
		MyAuthenticator authenticator = null;
		//如果使用身份验证发送邮件
		if(info.isValidate()){
			//构建授权信息，用于进行用户认证或者登陆
			authenticator = new MyAuthenticator(info.getFromAddress(),info.getPassword());
		}
		// POP3 uses its own property set from MailInfo, unlike the send properties used for IMAP.
		Properties pro = info.getPop3Properties();
		
		Session session = Session.getInstance(pro, authenticator);
		try {
			Store store = session.getStore("pop3");
			//以POP3方式版邮件获取
			String p3Host = MailApp.info.getMailServerHost().replace("imap", "pop");
			store.connect(p3Host, MailApp.info.getUserName(), MailApp.info.getPassword());
			MailApp.store = store;
			MailApp.pop3Session = session;
			// Here the INBOX is opened read-write synchronously, unlike setImapFolder, so a folder
			// error lands in the catch below and fails the whole POP3 login.
			if(MailApp.store != null){
				if(!MailApp.store.isConnected())
					MailApp.store.connect();
				MailApp.folder = MailApp.store.getFolder("INBOX");
				MailApp.folder.open(Folder.READ_WRITE);
			}
		} catch (Exception e) {
			MLog.i(MAIL_TAG, "setPop3SessionException -----"+e.toString());
			MailApp.pop3Session = null;
			MailApp.store = null;
			e.printStackTrace();
		}
	}
	/**
	 * Connects a fresh POP3 store on the existing pop3Session and replaces MailApp.store only when
	 * the new store reports connected, returning true; a null pop3Session or any exception returns
	 * false and leaves MailApp.store unchanged.
	 */
	public static boolean setPop3Store(){
		try {
		     if(MailApp.pop3Session != null){
		    	 Store store = MailApp.pop3Session.getStore("pop3");
		    	 //POP3
				 String p3Host = MailApp.info.getMailServerHost().replace("imap", "pop");
				 store.connect(p3Host, MailApp.info.getUserName(), MailApp.info.getPassword());
				 MLog.i(MAIL_TAG, "setPop3Store -----"+store.isConnected());
				if(store.isConnected()){
					MailApp.store = store;
					return true;
				}
		     }	
		}catch (Exception e) {
			MLog.i(MAIL_TAG, "setPop3StoreException -----"+e.toString());
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 设置imap的store
	 */
	public static void setImapStore(){
		// Opens a new IMAP store on MailApp.session and assigns it to mailListStore once connect
		// returns; a null session or an exception leaves mailListStore as it was and is only
		// logged.
		try {
		     if(MailApp.session != null){
		    	 Store store = MailApp.session.getStore("imap");
				 store.connect(MailApp.info.getMailServerHost(), MailApp.info.getUserName(), MailApp.info.getPassword());
				 MLog.i(MAIL_TAG, "setImapStore -----"+store.isConnected());
				MailApp.mailListStore = store;
		     }	
		}catch (Exception e) {
			MLog.i(MAIL_TAG, "setImapStoreException -----"+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the shared CommonThreadPoolExecutor: reconnects mailListStore if needed, then
	 * replaces MailApp.folder with its INBOX opened read-write; callers get no completion signal
	 * and failures are only logged.
	 */
	public static void setImapFolder(){
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
			    	if(MailApp.mailListStore != null){
			    		  if(!MailApp.mailListStore.isConnected())
			    			  MailApp.mailListStore.connect();
					      MailApp.folder= MailApp.mailListStore.getFolder("INBOX");
					     //以读写方式打开
					      MailApp.folder.open(Folder.READ_WRITE);
					      MLog.i(MAIL_TAG, "ImapFolder连接成功");
					}	 
				}catch (Exception e) {
					MLog.i(MAIL_TAG, "setImapFolderException -----"+e.toString());
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Same as setImapFolder but for the POP3 store in MailApp.store; a null store makes the task
	 * do nothing.
	 */
	public static void setPop3Folder(){
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
			    	if(MailApp.store != null){
			    		  if(!MailApp.store.isConnected())
			    			  MailApp.store.connect();
					      MailApp.folder= MailApp.store.getFolder("INBOX");
					     //以读写方式打开
					      MailApp.folder.open(Folder.READ_WRITE);
					      MLog.i(MAIL_TAG, "pop3Folder连接成功");
					}	 
				}catch (Exception e) {
					MLog.i(MAIL_TAG, "setPop3FolderException -----"+e.toString());
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 发送邮件
	 * @param info
	 * @param sendMail
	 * @return 是否发送成功
	 */
	public static boolean sendTextMail(MailInfo info,Session sendMail){
		// Returns true once Transport.send returns; an invalid address, an unreadable attachment
		// or a send error raises MessagingException and yields false.
		try {
			boolean isSuccess = true;
			Message mailMessage = new MimeMessage(sendMail);
			Address from = new InternetAddress(info.getFromAddress());
			mailMessage.setFrom(from);
			String[] mailToArray = info.getReceivers();
			// Null receivers return false before any part is built; an empty array passes with no
			// TO recipients.
			if(mailToArray != null){
				Address[] to = new InternetAddress[mailToArray.length];
				for (int i = 0; i < mailToArray.length; i++) {
					to[i] = new InternetAddress(mailToArray[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.TO, to);
			}else{
				return false;
			}
			mailMessage.setSubject(info.getSubject());
			//设置抄送邮箱
			String ccs = info.getCopyers();
			if(!TextUtils.isEmpty(ccs)){
				String[] ccArray = ccs.split(",");
				for (int i = 0; i < ccArray.length; i++) {
					String cc = ccArray[i];
					InternetAddress ii = new InternetAddress(cc);
					mailMessage.addRecipient(javax.mail.Message.RecipientType.CC,ii);
				}
			}
			mailMessage.setSentDate(new Date());
			Multipart mainPart = new MimeMultipart();
			// 创建一个包含HTML内容的MimeBodyPart
			BodyPart html = new MimeBodyPart();
			// 设置HTML内容
			String content = info.getContent();
			// The whole body goes out as one HTML part labelled gb2312.
			html.setContent(content, "text/html;charset=gb2312");
			mainPart.addBodyPart(html);
			
			List<Attachment> attachs = info.getAttachmentInfos();
			// 添加附件
			if (attachs != null) {
				FileDataSource fds;
				for (int i = 0; i < attachs.size(); i++) {
					Attachment ai = attachs.get(i);
					// Each attachment is read from its file path; the part name is the file's last
					// path component, encoded by MimeUtility.encodeText so non-ASCII names fit in
					// headers, and if that encoding fails the part is added without a name.
					fds = new FileDataSource(ai.getFilePath());
					BodyPart bodyPart = new MimeBodyPart();
					bodyPart.setDataHandler(new DataHandler(fds));
					//对附件文件名编码
					try {
						bodyPart.setFileName(MimeUtility.encodeText(fds.getName()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mainPart.addBodyPart(bodyPart);
				}
			}
			mailMessage.setContent(mainPart);
			// saveChanges updates the headers from the content before sending.
			mailMessage.saveChanges();
			
			// 设置Mailcap
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
			mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
			CommandMap.setDefaultCommandMap(mc);
			// Transport.send uses the session the message was created with, i.e. the session
			// argument.
			Transport.send(mailMessage);  //发送邮件
			return isSuccess;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 转发邮件
	 * @param info
	 * @param session
	 * @param fileMessage
	 * @return 是否发送成功
	 */
	public static boolean forwardMail(MailInfo info, Session session,
			Message fileMessage) {
		// Builds the same message as sendTextMail, then appends the forwarded message as one more
		// part.
		try {
			boolean isSuccess = true;
			Message mailMessage = new MimeMessage(session);
			Address from = new InternetAddress(info.getFromAddress());
			mailMessage.setFrom(from);
			String[] mailToArray = info.getReceivers();
			if(mailToArray != null){
				Address[] to = new InternetAddress[mailToArray.length];
				for (int i = 0; i < mailToArray.length; i++) {
					to[i] = new InternetAddress(mailToArray[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.TO, to);
			}else{
				return false;
			}
			mailMessage.setSubject(info.getSubject());
			//设置抄送邮箱
			String ccs = info.getCopyers();
			if(!TextUtils.isEmpty(ccs)){
				String[] ccArray = ccs.split(",");
				for (int i = 0; i < ccArray.length; i++) {
					String cc = ccArray[i];
					InternetAddress ii = new InternetAddress(cc);
					mailMessage.addRecipient(javax.mail.Message.RecipientType.CC,ii);
				}
			}
			mailMessage.setSentDate(new Date());
			Multipart mainPart = new MimeMultipart();
			// 创建一个包含HTML内容的MimeBodyPart
			BodyPart html = new MimeBodyPart();
			String content = info.getContent();
			html.setContent(content, "text/html;charset=gb2312");
			mainPart.addBodyPart(html);
			
			List<Attachment> attachs = info.getAttachmentInfos();
			// 添加附件
			if (attachs != null) {
				FileDataSource fds;
				for (int i = 0; i < attachs.size(); i++) {
					Attachment ai = attachs.get(i);
					fds = new FileDataSource(ai.getFilePath());
					BodyPart bodyPart = new MimeBodyPart();
					bodyPart.setDataHandler(new DataHandler(fds));
					//对附件文件名编码
					try {
						bodyPart.setFileName(MimeUtility.encodeText(fds.getName()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mainPart.addBodyPart(bodyPart);
				}
			}
			// The forwarded message's content is added by reusing its DataHandler; no file name is
			// set on this part, and a null fileMessage simply leaves it out.
			if (fileMessage != null) {
				BodyPart bodyPart = new MimeBodyPart();
				bodyPart.setDataHandler(fileMessage.getDataHandler());
				mainPart.addBodyPart(bodyPart);
			}
			mailMessage.setContent(mainPart);
			mailMessage.saveChanges();
			// 设置Mailcap
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
			mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
			CommandMap.setDefaultCommandMap(mc);
			Transport.send(mailMessage);  //发送邮件
			return isSuccess;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 转发邮件2
	 * @param info
	 * @param session
	 * @param originalContent
	 * @param email 
	 * @return 是否发送成功
	 */
	public static boolean sendForwardMail(MailInfo info, Session session,
			String originalContent, Email email) {
		// Builds the same message as sendTextMail, but the body also carries the original HTML and
		// the saved inline images of email.
		try {
			boolean isSuccess = true;
			Message mailMessage = new MimeMessage(session);
			Address from = new InternetAddress(info.getFromAddress());
			mailMessage.setFrom(from);
			String[] mailToArray = info.getReceivers();
			if(mailToArray != null){
				Address[] to = new InternetAddress[mailToArray.length];
				for (int i = 0; i < mailToArray.length; i++) {
					to[i] = new InternetAddress(mailToArray[i]);
				}
				mailMessage.setRecipients(Message.RecipientType.TO, to);
			}else{
				return false;
			}
			mailMessage.setSubject(info.getSubject());
			//设置抄送邮箱
			String ccs = info.getCopyers();
			if(!TextUtils.isEmpty(ccs)){
				String[] ccArray = ccs.split(",");
				for (int i = 0; i < ccArray.length; i++) {
					String cc = ccArray[i];
					InternetAddress ii = new InternetAddress(cc);
					mailMessage.addRecipient(javax.mail.Message.RecipientType.CC,ii);
				}
			}
			mailMessage.setSentDate(new Date());
			Multipart mainPart = new MimeMultipart();
			// 创建一个包含HTML内容的MimeBodyPart
			BodyPart html = new MimeBodyPart();
			// The reply text comes before the original with a newline between, e.g. "Hi" and
			// "<p>x</p>" give "Hi\n<p>x</p>".
			String content = info.getContent()+"\n"+originalContent;
			html.setContent(content, "text/html;charset=gb2312");
			mainPart.addBodyPart(html);
			
			List<Attachment> attachs = info.getAttachmentInfos();
			// 添加附件
			if (attachs != null) {
				FileDataSource fds;
				for (int i = 0; i < attachs.size(); i++) {
					Attachment ai = attachs.get(i);
					fds = new FileDataSource(ai.getFilePath());
					BodyPart bodyPart = new MimeBodyPart();
					bodyPart.setDataHandler(new DataHandler(fds));
					//对附件文件名编码
					try {
						bodyPart.setFileName(MimeUtility.encodeText(fds.getName()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mainPart.addBodyPart(bodyPart);
				}
			}
			//加邮件附件
			Map<String, MailAttachments> contentAttchments = email.getContentAttchments();
			for (String id : contentAttchments.keySet()) {
				MailAttachments atto = contentAttchments.get(id);
				String savedFile = atto.getSavedFile();
				if(savedFile != null){
					MimeBodyPart attchPart2 = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(savedFile);
				    attchPart2.setDataHandler(new DataHandler(fds));
				    // The file name is set to the content id, not to the saved file's own name.
				    attchPart2.setFileName(id);
				    // Inline parts are keyed by content ID so the HTML can reference them as
				    // cid:id. Entries without a saved file are skipped, and each part is labelled
				    // with the content type of its saved file.
				    attchPart2.addHeader("Content-ID", "<"+id+">");
				    attchPart2.addHeader("Content-Type", fds.getContentType());
				    mainPart.addBodyPart(attchPart2);
				}
			}
			mailMessage.setContent(mainPart);
			mailMessage.saveChanges();
			// 设置Mailcap
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
			mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
			CommandMap.setDefaultCommandMap(mc);
			Transport.send(mailMessage);  //发送邮件
			return isSuccess;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return false;
	}
}
