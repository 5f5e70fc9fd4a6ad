/*
 * Reads server and user settings for the default application from the setting content provider.
 * Any exception returns null.
 */
package com.galnovex.uap.um.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;

public class SettingHelper {

	/************
	 * Fields
	 ***********/

	private static final String DEFAULT_APP = "uap_default_application";

	public static final Uri URI_HOST = Uri.parse("content://com.galnovex.uap.setting.provider/host/");
	public static final Uri URI_USER = Uri.parse("content://com.galnovex.uap.setting.provider/user/");

	/************
	 * Methods - public
	 ***********/
	/**
	 * 获取服务器设置
	 * 
	 * @param context
	 * @return
	 */
	public static SettingInfo getSetting(Context context) {
		Cursor task_cursor = null;
		try {
			// 获得主机
			SettingInfo result = new SettingInfo();

			// Only the first matching row is used. With no row, host and port stay "" and HTTPS
			// stays off, because only the value "1" turns it on.
			task_cursor = context.getContentResolver().query(URI_HOST,
					new String[] { "host", "port", "https" }, "application=?", new String[] { DEFAULT_APP }, null);
			String host = "";
			String port = "";
			String https = "0";

			if (task_cursor.moveToNext()) {
				host = task_cursor.getString(0);
				port = task_cursor.getString(1);
				https = task_cursor.getString(2);
			}
			task_cursor.close();
			result.setHost(host);
			result.setPort(port);
			boolean t = https.equals("1");
			result.setIsHttps(t);

			// 获得用户
			UMEncrypt en = UMProtocolManager.getEncryption("des");
			// The projection is null, so the first two columns, as ordered by the provider, are
			// decoded with the "des" encryption as user and password.
			task_cursor = context.getContentResolver().query(URI_USER, null, null, null, null);
			if (task_cursor.moveToFirst()) {
				String user = en.decode(task_cursor.getString(0));
				String passwd = en.decode(task_cursor.getString(1));
				result.setUser(user);
				result.setPasswd(passwd);
			}
			task_cursor.close();

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Closes whichever cursor was open when the failure occurred before null is returned.
			if (task_cursor != null) {
				task_cursor.close();
			}
			return null;
		}
	}

}
