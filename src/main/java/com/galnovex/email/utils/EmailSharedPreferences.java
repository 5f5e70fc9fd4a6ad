package com.galnovex.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The mailbox settings that the server hands out on binding, and the search record.
 */
public class EmailSharedPreferences {
	private static final String NAME = "email_config";
	private static EmailSharedPreferences instance;
	private final SharedPreferences prefs;

	private EmailSharedPreferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized EmailSharedPreferences getSharedPrefs(Context context) {
		if (instance == null) {
			instance = new EmailSharedPreferences(context);
		}
		return instance;
	}

	public void clearCache() {
		prefs.edit().clear().apply();
	}

	public int getEmailType() { return prefs.getInt("email_type", 1); }
	public void putEmailType(int type) { prefs.edit().putInt("email_type", type).apply(); }
	public String getEmailDomainName() { return prefs.getString("domain_name", ""); }
	public void putEmailDomainName(String v) { prefs.edit().putString("domain_name", v).apply(); }
	public String getEmailReceiveAddress() { return prefs.getString("receive_address", ""); }
	public void putEmailReceiveAddress(String v) { prefs.edit().putString("receive_address", v).apply(); }
	public String getEmailSendAddress() { return prefs.getString("send_address", ""); }
	public void putEmailSendAddress(String v) { prefs.edit().putString("send_address", v).apply(); }
	public int getEmailReceivePort() { return prefs.getInt("receive_port", 0); }
	public void putEmailReceivePort(int v) { prefs.edit().putInt("receive_port", v).apply(); }
	public int getEmailSendPort() { return prefs.getInt("send_port", 0); }
	public void putEmailSendPort(int v) { prefs.edit().putInt("send_port", v).apply(); }
	public boolean getEmailSendIsSSL() { return prefs.getBoolean("send_is_ssl", false); }
	public void putEmailSendIsSSL(boolean v) { prefs.edit().putBoolean("send_is_ssl", v).apply(); }
	public boolean getEmailReceiveIsSSL() { return prefs.getBoolean("receive_is_ssl", false); }
	public void putEmailReceiveIsSSL(boolean v) { prefs.edit().putBoolean("receive_is_ssl", v).apply(); }
	public String getEmailFromAddress() { return prefs.getString("from_address", ""); }
	public void putEmailFromAddress(String v) { prefs.edit().putString("from_address", v).apply(); }
	public String getEmailSearchRecord() { return prefs.getString("search_record", ""); }
	public void putEmailSearchRecord(String v) { prefs.edit().putString("search_record", v).apply(); }
}
