/*
 * A serializable bean with plain accessors that carries two AppPluginData lists, one for custom
 * plugins and one for native plugins, together with a change flag, a native-feature flag and a
 * hash string.
 */
package com.selrivo.youpu.vo;

import java.io.Serializable;
import java.util.List;

public class AppPluginBean implements Serializable{

	private List<AppPluginData> createpluginlist;	//定制applist
	private List<AppPluginData> mobilepluginlist;	//原生applist
	private int ischange; //json变更标识，0：没有变更，1：变更
	/**
	 * Has no access modifier, unlike the other fields, so code in this package can read it
	 * directly as well as through getHash.
	 */
	String hash;
	private int ismobileplugin; //原生功能标识，0：没有功能，1：有功能

	public List<AppPluginData> getCreatepluginlist() {
		return createpluginlist;
	}

	public void setCreatepluginlist(List<AppPluginData> createpluginlist) {
		this.createpluginlist = createpluginlist;
	}

	public int getIsmobileplugin() {
		return ismobileplugin;
	}

	public void setIsmobileplugin(int ismobileplugin) {
		this.ismobileplugin = ismobileplugin;
	}

	public int getIschange() {
		return ischange;
	}

	public void setIschange(int ischange) {
		this.ischange = ischange;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public List<AppPluginData> getMobilepluginlist() {
		return mobilepluginlist;
	}

	public void setMobilepluginlist(List<AppPluginData> mobilepluginlist) {
		this.mobilepluginlist = mobilepluginlist;
	}
}
