/*
 * Keeps the mail sessions, stores, folder, message array and account info in process-wide static
 * fields, and resets them through clearCache. A reset can also wipe the stored preferences, drop
 * the mail database tables and delete the local mail file directory.
 */
package com.galnovex.email.bean;

import android.content.Context;
import android.content.Intent;

import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.service.EmailPoolService;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.FileConfig;
import com.galnovex.email.utils.MailHelper;

import java.io.File;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * 存储一些信息
 * 
 */
public class MailApp {

	public static final String TAG = "AESNMail";

	public static Session session = null;

	public static Session pop3Session = null;

	public static MailInfo info = null;

	public static Store store = null;

	public static Store mailListStore = null;

	public static Folder folder;
	
	public static boolean isPopSession = false;
	
	public static Message[] messages;

	public static void clearCache(Context context, boolean clearDb) {
		// The two-argument form also clears the stored configuration.
		clearCache(context, clearDb, true);
	}

	public static void clearCache(Context context, boolean clearDb,
			boolean clearConfig) {
		// The pool service is stopped and the connection fields nulled only when session is set,
		// while info is cleared in every case. Any exception is printed and swallowed, so a
		// failure in one step skips every step after it.
		try {
			if (session != null) {
				context.stopService(new Intent(context, EmailPoolService.class));
				session = null;
				store = null;
				folder = null;
				mailListStore = null;
				pop3Session = null;
				messages = null;
			}
			info = null;
			if (clearConfig)
				clearEmailConfigurationInfo(context);

			if (clearDb) {
				clearDB();
				clearEmailFile();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void clearEmailFile() {
		// Removes the whole EMAIL_FILE_ROOT tree, including the content_images folder that
		// MailAttachments writes to.
		File endirfile = new File(FileConfig.EMAIL_FILE_ROOT);
		if (endirfile.exists()) {
			MailHelper.getInstance().deleteDir(endirfile);
		}
	}

	private static void clearDB() {
		// Drops the mail, contact and user tables before calling destroy on the MailHelper
		// instance.
		MailDBHelper.getInstance().dropEmailTable();

		MailDBHelper.getInstance().dropEmailContactTable();

		MailDBHelper.getInstance().dropEmailUsersTable();
		
		MailHelper.getInstance().destroy();
	}

	private static void clearEmailConfigurationInfo(Context context) {

		EmailSharedPreferences
				.getSharedPrefs(context).clearCache();

	}
}
