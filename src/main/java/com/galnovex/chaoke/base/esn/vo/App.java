/*
 * Describes one application entry, which is both an ORMLite table row and a Serializable value,
 * with column-name constants in the nested Columns class. Most members are plain accessors.
 * getAppIdOrOpenAppId picks the identifier used for the app: it falls back from the open app id to
 * the row id and adds a sign to the open id. appequals compares two ordered lists of apps position
 * by position on a fixed subset of fields.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.Savepoint;
import java.util.List;

/**
 * 应用列表实体对象
 */
@DatabaseTable
public class App implements Serializable {
	
	/**
	 * Holds the constant values that the packagetype field is compared with; IUAP is the only one
	 * defined here.
	 */
	public static class PackageType{
		public static final String IUAP="iuap";	
	}
	private static SQLiteDatabase dbc;
	private static AndroidDatabaseConnection connection;
	private static Savepoint savepoint;
	private static final int COUNT = 2;

	
	public static final String TABLE_NAME = "app";

	// 应用中心展示标识
	@DatabaseField
	private String display;
	// 应用编号
	@DatabaseField(id = true, canBeNull = false)
	private String id;
	// 应用是否在首页显示, 1为默认显示在首页
	@DatabaseField
	private int is_home;
	// 应用版本
	@DatabaseField
	private String highest_ver;
	// 应用类别显示顺序
	@DatabaseField
	private int display_classify_order;
	// 应用图标url地址
	@DatabaseField
	private String icon;
	// 应用顺序,从0开始跟最新软件一直，必填
	@DatabaseField
	private int display_order;
	// 应用名称
	@DatabaseField
	private String name;
	// 应用功能描述
	@DatabaseField
	private String des;
	// 应用跳转地址
	@DatabaseField
	private String url;
	// 是否有增加应用入口权限，1可增加应用，其它值或数据中此属性不存在都是不可增加
	@DatabaseField
	private String is_increaseapp;
	// 应用是否为商城应用，1是0不是，不存在默认为0
	@DatabaseField
	private String is_store;
	/**
	 * Stored under the column classify_id, which is the same string as Columns.CLASSIFY_ID.
	 */
	@DatabaseField
	private int classify_id;
	// 部分应用设置是是否显示，新应用默认=1
	@DatabaseField
	private int app_type;
	// 应用对应的企业
	@DatabaseField
	private String app_company;
	@DatabaseField
	private String qz_id;
	@DatabaseField
	private String lowest_ver;
	/**
	 * Kept as text and compared with equals in appequals, so any change in its spelling counts as
	 * a change, even if the time it denotes is the same.
	 */
	@DatabaseField
	private String mtime;
	// 权限控制设置标识，1：表示所有地方，不需要权限控制 2：表示需要权限控制。部分应用区分权限动作
	@DatabaseField
	private String power;
	// 大顶栏
	@DatabaseField
	private String navColor;
	/**
	 * Stored under the field name status_bar_style, because no columnName is given, not under the
	 * camel-case string in Columns.STATUSBARSTYLE.
	 */
	@DatabaseField
	private int status_bar_style;
	//0:黑色 1：白色
	@DatabaseField
	private String tint_color;
	@DatabaseField
	private String title_color;
	
	private int newAnnounceNum;
	//nativeapp和webapp是否显示在置顶
	//添加到Home 0:非置顶 1:置顶显示
	@DatabaseField
	private String is_new_first;
	
	/**
	 * Meant to be compared with constants such as PackageType.IUAP; the constructor leaves it
	 * null.
	 */
	@DatabaseField
	private String packagetype;//iuap协同办公应用字段
	
	/**
	 * Read by getAppIdOrOpenAppId, where null, empty or "0" all mean there is no open app id.
	 */
	@DatabaseField
	private String open_appid;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances from query results before
	 * filling fields by reflection.
	 */
	public App() {
	}

	/**
	 * The parameter order does not follow the field order, so positional calls must be matched
	 * carefully. packagetype, is_new_first and open_appid have no parameter and stay null until
	 * their setters are called.
	 */
	public App(int display_classify_order,String app_company,int app_type,int classify_id,String display, int display_order,
			String highest_ver, String icon, String id, int is_home, String lowest_ver, String mtime, String name,
			String navColor, String power, String qz_id, String url,String is_increaseapp,String is_store,int newAnnounceNum, int status_bar_style,
			String tint_color,String title_color) {
		super();
		this.display_classify_order=display_classify_order;
		this.app_company=app_company;
		this.app_type=app_type;
		this.classify_id=classify_id;
		this.display = display;
		this.display_order = display_order;
		this.highest_ver = highest_ver;
		this.icon = icon;
		this.id = id;
		this.is_home = is_home;
		this.lowest_ver = lowest_ver;
		this.mtime = mtime;
		this.name = name;
		this.navColor = navColor;
		this.power = power;
		this.qz_id = qz_id;
		this.url = url;
		this.is_increaseapp=is_increaseapp;
		this.is_store=is_store;
		this.des = des;
		this.newAnnounceNum = newAnnounceNum;
		this.status_bar_style=status_bar_style;
		this.tint_color=tint_color;
		this.title_color=title_color;
	}

	public String getApp_company() {
		return app_company;
	}

	public void setApp_company(String app_company) {
		this.app_company = app_company;
	}

	public int getApp_type() {
		return app_type;
	}

	public void setApp_type(int app_type) {
		this.app_type = app_type;
	}

	public int getClassify_id() {
		return classify_id;
	}

	public void setClassify_id(int classify_id) {
		this.classify_id = classify_id;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public String getHighest_ver() {
		return highest_ver;
	}

	public void setHighest_ver(String highest_ver) {
		this.highest_ver = highest_ver;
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

	public int getIs_home() {
		return is_home;
	}

	public void setIs_home(int is_home) {
		this.is_home = is_home;
	}

	public String getLowest_ver() {
		return lowest_ver;
	}

	public void setLowest_ver(String lowest_ver) {
		this.lowest_ver = lowest_ver;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNavColor() {
		return navColor;
	}

	public void setNavColor(String navColor) {
		this.navColor = navColor;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getQz_id() {
		return qz_id;
	}

	public void setQz_id(String qz_id) {
		this.qz_id = qz_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getIs_increaseapp() {
		return is_increaseapp;
	}

	public void setIs_increaseapp(String is_increaseapp) {
		this.is_increaseapp = is_increaseapp;
	}
	public String getIs_store() {
		return is_store;
	}

	public void setIs_store(String is_store) {
		this.is_store = is_store;
	}

	public int getNewAnnounceNum() {
		return newAnnounceNum;
	}

	public void setNewAnnounceNum(int newAnnounceNum) {
		this.newAnnounceNum = newAnnounceNum;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
	
	public int getStatus_bar_style() {
		return status_bar_style;
	}

	public void setStatus_bar_style(int status_bar_style) {
		this.status_bar_style = status_bar_style;
	}

	public String getTint_color() {
		return tint_color;
	}

	public void setTint_color(String tint_color) {
		this.tint_color = tint_color;
	}

	public String getTitle_color() {
		return title_color;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public int getDisplay_classify_order() {
		return display_classify_order;
	}

	public void setDisplay_classify_order(int display_classify_order) {
		this.display_classify_order = display_classify_order;
	}
	public String getIs_new_first() {
		return is_new_first;
	}

	public void setIs_new_first(String is_new_first) {
		this.is_new_first = is_new_first;
	}

	public String getPackagetype() {
		return packagetype;
	}

	public void setPackagetype(String packagetype) {
		this.packagetype = packagetype;
	}
	
	
	public String getOpen_appid() {
		return open_appid;
	}

	public void setOpen_appid(String open_appid) {
		this.open_appid = open_appid;
	}

	/**
	 * @Description: 获得appId或者openAppId
	 */
	public String getAppIdOrOpenAppId(){
		// An open_appid of null, "" or "0" returns the row id unchanged, for example id "105" with
		// open_appid "0" gives "105".
		if(TextUtils.isEmpty(open_appid)||open_appid.equals("0")){
			return id;
		}
		// A value that already starts with "-" is returned as is, for example "-42" gives "-42".
		// Any other value gets a leading plus, so "42" gives "+42" and the result always carries a
		// sign when the open id is used.
		if( open_appid.startsWith("-")){
			return this.open_appid;
		}else{
			return "+"+this.open_appid;
		}
	}
	/**
	 * 判断两个应用列表是否相同
	 */
	public static boolean appequals(List<App> sp, List<App> db) {
		// The result is false when either list is null or the sizes differ. Two empty lists give
		// true because the loop never runs.
		boolean sameString = false;
		if (db != null && sp != null && db.size() == sp.size()) {
			sameString = true;
			for (int i = 0; i < db.size(); i++) {
				// Only mtime, id, display_order, name, icon, is_home, is_store and url are
				// compared, so a change in des, navColor or other fields still counts as equal.
				// The same apps in a different order give false. The String fields of the first
				// list are the receivers of equals, so they must be non-null there.
				if (sp.get(i).getMtime().equals(db.get(i).getMtime())
						&& sp.get(i).getId().equals(db.get(i).getId())
						&& sp.get(i).getDisplay_order() == db.get(i)
								.getDisplay_order()
						&& sp.get(i).getName().equals(db.get(i).getName())
						&& sp.get(i).getIcon().equals(db.get(i).getIcon())
						&& sp.get(i).getIs_home() == db.get(i).getIs_home()&&sp.get(i).getIs_store().equals(db.get(i).getIs_store())
						&& sp.get(i).getUrl().equals(db.get(i).getUrl())) {
					sameString = true;
				} else {
					sameString = false;
					// The first mismatching position ends the loop with false, and later elements
					// are not examined.
					break;
				}
			}
		} else {
			sameString = false;
		}
		return sameString;
	}
	

	/**
	 * Column-name strings for building queries. ORMLite uses each field name as its column name
	 * because no columnName is set, so these strings are only valid where they match a field name.
	 */
	public static final class Columns {

		/**
		 * Keeps the mixed case of the field navColor, because ORMLite column names follow field
		 * names exactly.
		 */
		public static final String navcolor = "navColor";

		// 应用编号
		public static final String ID = "id";

		// 应用图标URL 地址
		public static final String ICON = "icon";

		// 应用名称
		public static final String NAME = "name";

		// 最高版本要求
		public static final String HIGHEST_VER = "highest_ver";

		// 最低版本要求
		public static final String LOWEST_VER = "lowest_ver";

		// 应用功能描述
		public static final String DES = "des";

		// 应用跳转地址
		public static final String URL = "url";
		
		// 应用是否能添加（1能添加 ，0或无此节点属性为不可添加
		public static final String IS_INCREASEAPP = "is_increaseapp";
		
		// 应用是否是商城应用（1是，0或无此节点属性为不是）
		public static final String IS_STORE = "is_store";

		// 应用顺序,从 0 开始跟最新软件一直，必填
		public static final String DISPLAY_ORDER = "display_order";

		//应用类别ID
		public static final String CLASSIFY_ID = "classify_id";
		
		//应用类别内顺序
		public static final String CLASSIFY_INNER_DISPLAY_ORDER = "classify_inner_display_order";
		
		// 应用中心展示标识
		public static final String DISPLAY = "display";

		// 应用对应企业
		public static final String APP_COMPANY = "app_company";
		
		// 区分应用类别
		public static final String APP_TYPE= "app_type";

		// 应用对应企圈
		public static final String QZ_ID = "qz_id";

		// 应用是否显示在企业首页
		public static final String IS_HOME = "is_home";

		// 最后更新时间
		public static final String MTIME = "mtime";

		// 权限控制设置标识
		public static final String POWER = "power";
		/**
		 * These three use camel case, whereas the fields status_bar_style, tint_color and
		 * title_color give the column names ORMLite actually creates.
		 */
		public static final String STATUSBARSTYLE = "statusBarStyle";
		public static final String TINTCOLOR = "tintColor";
		public static final String TITLECOLOR = "titleColor";

	}

}
