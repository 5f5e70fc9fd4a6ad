package com.galnovex.uap.emm.core.appcenter.database;

/**
 * An app of the app center as the server lists it and the local app table keeps it (all values
 * as text; isNewVersion "1" = an upgrade is waiting, installed "1" = installed).
 */
public class AppDataInfo {
	public String isNewVersion;
	public String appid;
	public String systemtype;
	public String webversion;
	public String lastversion;
	public String version;
	public String appname;
	public String appgroup;
	public String appdetail;
	public String packageName;
	public String className;
	public String appicon;
	public String downloadurl;
	public String weburl;
	public String webintroduction;
	public String webicon;
	public String webzipurl;
	public String appgroupcode;
	public String userinfo;
	public String installed;
}
