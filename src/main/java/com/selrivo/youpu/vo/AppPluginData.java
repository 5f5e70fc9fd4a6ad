/*
 * Holds one app entry for the client's app list: identifiers, display name, display type and
 * order, count and redirect URLs, icon URL, an unread count, and an Extend object with
 * navigation-bar and status-bar styling. The class is marked as an ORMLite table and is
 * Serializable. It is filled either field by field through its setters or all at once through the
 * full constructor. Extend is a non-static inner class, so each Extend instance belongs to an
 * enclosing AppPluginData.
 */
package com.selrivo.youpu.vo;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * App信息实体，用户客户端界面显示
 */
@DatabaseTable
public class AppPluginData implements Serializable {
	 /**
	  * Kept as a String, separate from appid and open_appid; nothing here ties the three together
	  * or checks them.
	  */
	 private String id; //应用编号

	 private String appid; //应用id
	    
	 private String name;//应用名称
	    
	 private int showtype; //应用显示类型
	    
	 private String counturl;//应用统计url
	 
	 private String redirecturl;//应用跳转url
	    
	 private int apptype;//应用类型
	    
	 /**
	  * Stored as a raw string; nothing in this class parses or compares it as a time.
	  */
	 private String updatetime;
	    
	 private int display_order;//应用显示顺序
	    
	 private String iconurl;//应用图标url
	    
	 /**
	  * An int used as a flag, paired with count; the class keeps both as given and does not itself
	  * choose between a server count and the local count value.
	  */
	 private int iscountfromserver;//是否从服务器取未读数量
	    
	 private int count;//未读数量
	    
	 private String open_appid;
	    
	 private Extend extend;
	    
	    
	    
	/**
	 * No-argument constructor, which ORMLite needs to create rows reflectively; every field starts
	 * at null or 0 until set.
	 */
	public AppPluginData() {
		super();
	}

	/**
	 * Copies each of the fourteen arguments into the field of the same name; extend is stored as
	 * the given reference, not copied.
	 */
	public AppPluginData(String id, String appid, String name, int showtype,
			String counturl, String redirecturl, int apptype,
			String updatetime, int display_order, String iconurl,
			int iscountfromserver, int count, String open_appid, Extend extend) {
		super();
		this.id = id;
		this.appid = appid;
		this.name = name;
		this.showtype = showtype;
		this.counturl = counturl;
		this.redirecturl = redirecturl;
		this.apptype = apptype;
		this.updatetime = updatetime;
		this.display_order = display_order;
		this.iconurl = iconurl;
		this.iscountfromserver = iscountfromserver;
		this.count = count;
		this.open_appid = open_appid;
		this.extend = extend;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public String getCounturl() {
		return counturl;
	}

	public void setCounturl(String counturl) {
		this.counturl = counturl;
	}

	public String getRedirecturl() {
		return redirecturl;
	}

	public void setRedirecturl(String redirecturl) {
		this.redirecturl = redirecturl;
	}

	public int getApptype() {
		return apptype;
	}

	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public int getIscountfromserver() {
		return iscountfromserver;
	}

	public void setIscountfromserver(int iscountfromserver) {
		this.iscountfromserver = iscountfromserver;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
    
	public String getOpen_appid() {
		return open_appid;
	}

	public void setOpen_appid(String open_appid) {
		this.open_appid = open_appid;
	}
    
    
	public Extend getExtend() {
		return extend;
	}

	public void setExtend(Extend extend) {
		this.extend = extend;
	}

	/**
	 * Inner (non-static) class, so outside code can only create one from an existing
	 * AppPluginData, as in outer.new Extend(). Unlike the same-named field in ImAppDate,
	 * statusBarStyle here is an int.
	 */
	public class Extend implements Serializable {
	    private String navColor;
	    private String navShow;
	    private int statusBarStyle;
	    private String supportHorizontal;
	    private String tintColor;
	    private String titleColor;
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
		public int getStatusBarStyle() {
			return statusBarStyle;
		}
		public void setStatusBarStyle(int statusBarStyle) {
			this.statusBarStyle = statusBarStyle;
		}
		public String getTintColor() {
			return tintColor;
		}
		public void setTintColor(String tintColor) {
			this.tintColor = tintColor;
		}
		public String getTitleColor() {
			return titleColor;
		}
		public void setTitleColor(String titleColor) {
			this.titleColor = titleColor;
		}
	}
}
