/*
 * Serializable holder for one app record, with every field, including ids, flags and colour
 * settings, kept as a String and exposed through a plain getter and setter pair. There is no
 * explicit constructor, so instances start with all fields null and are filled through the
 * setters.
 */
package com.selrivo.youpu.vo;

import java.io.Serializable;

public class ImAppDate implements Serializable {
	private String id;
	private String qz_id;
	/**
	 * Flag-like fields such as app_type, display, is_home and app_status are strings, so callers
	 * must compare them as text, not as numbers.
	 */
	private String app_type;
	private String des;
	private String display;
	private String name;
	private String url;
	/**
	 * Stored separately from url; nothing here chooses between the two or checks either.
	 */
	private String web_url;
	private String is_home;
	private String icon;
	private String app_company;
	private String app_status;
	private String classify_id;
	private String packagetype;
	private String ext_id;
	/**
	 * Carried as its own string beside id and ext_id; the class keeps no link among these
	 * identifiers.
	 */
	private String open_appid;
	/**
	 * These six styling fields mirror those in AppPluginData.Extend but sit flat on this class.
	 * Here statusBarStyle is a String where Extend keeps an int, so copying between the two needs
	 * a conversion.
	 */
	private String titleColor;
	private String navColor;
	private String navShow;
	private String supportHorizontal;
	private String statusBarStyle;
	private String tintColor;

	/**
	 * Accessor names keep the fields' underscore form, as getApp_type for app_type, not
	 * getAppType.
	 */
	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQz_id() {
		return qz_id;
	}

	public void setQz_id(String qz_id) {
		this.qz_id = qz_id;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getIs_home() {
		return is_home;
	}

	public void setIs_home(String is_home) {
		this.is_home = is_home;
	}

	public String getApp_company() {
		return app_company;
	}

	public void setApp_company(String app_company) {
		this.app_company = app_company;
	}

	public String getApp_status() {
		return app_status;
	}

	public void setApp_status(String app_status) {
		this.app_status = app_status;
	}

	public String getClassify_id() {
		return classify_id;
	}

	public void setClassify_id(String classify_id) {
		this.classify_id = classify_id;
	}

	public String getPackagetype() {
		return packagetype;
	}

	public void setPackagetype(String packagetype) {
		this.packagetype = packagetype;
	}

	public String getExt_id() {
		return ext_id;
	}

	public void setExt_id(String ext_id) {
		this.ext_id = ext_id;
	}

	public String getOpen_appid() {
		return open_appid;
	}

	public void setOpen_appid(String open_appid) {
		this.open_appid = open_appid;
	}
  
    public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getNavColor() {
		return navColor;
	}

	public void setNavColor(String navColor) {
		this.navColor = navColor;
	}

	public String getNavShow() {
		return navShow;
	}

	public void setNavShow(String navShow) {
		this.navShow = navShow;
	}

	public String getSupportHorizontal() {
		return supportHorizontal;
	}

	public void setSupportHorizontal(String supportHorizontal) {
		this.supportHorizontal = supportHorizontal;
	}

	public String getStatusBarStyle() {
		return statusBarStyle;
	}

	public void setStatusBarStyle(String statusBarStyle) {
		this.statusBarStyle = statusBarStyle;
	}

	public String getTintColor() {
		return tintColor;
	}

	public void setTintColor(String tintColor) {
		this.tintColor = tintColor;
	}

}
