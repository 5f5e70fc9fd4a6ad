package com.galnovex.emm.config;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String packname;

	private Object icon;

	private String version;

	private String app_size;

	private String appname;

	private boolean systemApp;

	public void setPackname(String arg0) {
		this.packname = arg0;
	}

	public void setIcon(Drawable arg0) {
		this.icon = arg0;
	}

	public void setIcon(Object arg0) {
		this.icon = arg0;
	}

	public void setVersion(String arg0) {
		this.version = arg0;
	}

	public void setApp_size(String arg0) {
		this.app_size = arg0;
	}

	public void setAppname(String arg0) {
		this.appname = arg0;
	}

	public void setSystemApp(boolean arg0) {
		this.systemApp = arg0;
	}

	public String getPackname() {
		return packname;
	}

	public String getAppname() {
		return appname;
	}

	public String getVersion() {
		return version;
	}

	public String getApp_size() {
		return app_size;
	}

	public String getAuthor() {
		return null;
	}
}
