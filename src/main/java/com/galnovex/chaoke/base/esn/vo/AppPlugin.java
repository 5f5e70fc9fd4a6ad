/*
 * Describes one app plugin as an ORMLite table row and a Serializable value: its ids, name, icon
 * and link URLs, display order, badge count and, in the second constructor, navigation-bar and
 * status-bar styling. Besides the plain accessors, three methods derive ids from stored fields:
 * getPluginIdPlus appends a suffix chosen by type to appid, getServerPluginId keeps the part of id
 * before its first underscore, and getOpenAppIdOrAppid picks which id to open from apptype and
 * open_appid. None of these three writes to the object, so they can be called in any order.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.Savepoint;

/**
 * 应用插件
 * 对应id_after关系：
 * ‘_create_plugin’ 代表创建插件
 * ‘_home_plugin’ 代表主页应用
 */
@DatabaseTable
public class AppPlugin implements Serializable {

    /**
     * A type of 1 makes getPluginIdPlus use the create suffix. Any other value, including the
     * column default 0, gives the home suffix.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static final class Columns {
        public static final String ID = "id";
        public static final String APP_ID = "app_id";
        public static final String NAME = "name";
        public static final String SHOW_TYPE = "show_type";
        public static final String COUNT_URL = "count_url";
        public static final String REDIRECT_URL = "redirect_url";
        public static final String APP_TYPE = "app_type";
        public static final String UPDATE_TIME = "update_time";
        public static final String ICON_URL = "icon_url";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String COUNT = "count";
        public static final String IS_COUNT_FROM_SERVER = "is_count_from_server";
        public static final String TYPE = "type";
    }

    /**
     * Both suffixes start with an underscore. For an appid without underscores, that lets
     * getServerPluginId cut an id built by getPluginIdPlus back down to appid.
     */
    public static final String PLUGIN_ID_SUFFIX_CREATE = "_create_plugin";

    public static final String PLUGIN_ID_SUFFIX_HOME = "_home_plugin";

    private static final int COUNT = 2;

    public static final String TABLE_NAME = "appplugin";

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

    /**
     * Primary key supplied by the caller rather than generated by the database. It may not be
     * null, so every row needs id set before it is saved.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String id;

    @DatabaseField
    private String appid;

    @DatabaseField
    private String name;

    @DatabaseField
    private int showtype;

    @DatabaseField
    private String counturl;

    @DatabaseField
    private String redirecturl;

    @DatabaseField
    private int apptype;

    @DatabaseField
    private String updatetime;

    @DatabaseField
    private int display_order;

    @DatabaseField
    private String iconurl;

    @DatabaseField
    private int iscountfromserver;

    @DatabaseField
    private int count;

    /**
     * getOpenAppIdOrAppid prefers this over appid when it is non-empty, except when apptype is 3.
     */
    @DatabaseField
    private String open_appid;

    /**
     * The column defaults to 0, so a row written without type reads back as a home plugin in
     * getPluginIdPlus.
     */
    @DatabaseField(defaultValue = "0")
    private int type; // 1代表 ’创建’ 插件 对应id_after关系：‘_create_plugin’

    /****************
     * 一键创建数据库分割线
     ***************/

    @DatabaseField
    private String nav_color;// 导航栏颜色

    @DatabaseField
    private String nav_show;// 导航栏是否显示


    @DatabaseField
    private String support_horizontal;// 横竖屏切换


    @DatabaseField
    private int statusbar_style;    // 状态栏文字颜色


    @DatabaseField
    private String tint_color;// 标签主色


    @DatabaseField
    private String title_color;// 标签文字


    /****************
     * 一键创建数据库分割线结束
     ***************/


    private static SQLiteDatabase dbc = null;
    private static AndroidDatabaseConnection connection = null;
    private static Savepoint savepoint = null;

    /**
     * ORMLite needs this constructor: it builds each row object empty and then fills its fields.
     */
    public AppPlugin() {
    }

    /**
     * Fills the core plugin fields, open_appid and type. The styling fields stay null or 0.
     */
    public AppPlugin(String id, String appid, String name, int showtype, String counturl, String redirecturl, int apptype, String updatetime, int display_order,
                     String iconurl, int iscountfromserver, int count, String open_appid, int type) {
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
        this.type = type;
    }

    /**
     * Adds the navigation-bar, status-bar, tint and title styling to the core fields.
     */
    public AppPlugin(String id, String appid, String name, int showtype, String counturl, String redirecturl, int apptype, String updatetime, int display_order,
                     String iconurl, int iscountfromserver, int count, String nav_color, String nav_show, String support_horizontal, int statusbar_style, String tint_color, String title_color, int type) {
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
        this.nav_color = nav_color;
        this.nav_show = nav_show;
        this.support_horizontal = support_horizontal;
        this.statusbar_style = statusbar_style;
        this.tint_color = tint_color;
        this.title_color = title_color;
        this.type = type;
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

    public String getNav_color() {
        return nav_color;
    }

    public void setNav_color(String nav_color) {
        this.nav_color = nav_color;
    }

    public String getNav_show() {
        return nav_show;
    }

    public void setNav_show(String nav_show) {
        this.nav_show = nav_show;
    }

    public String getSupport_horizontal() {
        return support_horizontal;
    }

    public void setSupport_horizontal(String support_horizontal) {
        this.support_horizontal = support_horizontal;
    }

    public int getStatusbar_style() {
        return statusbar_style;
    }

    public void setStatusbar_style(int statusbar_style) {
        this.statusbar_style = statusbar_style;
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

    public String getOpen_appid() {
        return open_appid;
    }

    public void setOpen_appid(String open_appid) {
        this.open_appid = open_appid;
    }

    /**
     * apptype为3时返回appid，否则优先返回非空的open_appid，再退回appid
     */
    public String getOpenAppIdOrAppid() {
        // Example: with appid "a" and open_appid "b", apptype 3 returns "a" and apptype 1 returns
        // "b". With apptype 1 and open_appid null or "", it returns "a".
        if (apptype == 3) {
            return appid;
        }

        return !TextUtils.isEmpty(open_appid) ? open_appid : appid;
    }


    /**
     * 通过id 获取serverPluginId
     *
     * @return
     */
    public String getServerPluginId() {
        // Starts as "" so that a failed cut returns an empty string instead of throwing to the
        // caller.
        String serverPluginId = "";
        try {
            // Keeps everything before the first underscore, so id "42_home_plugin" gives "42".
            // With no underscore, indexOf gives -1 and substring throws; a null id throws
            // NullPointerException. Both are caught and logged, and the result stays "". An id
            // that begins with an underscore also gives "".
            serverPluginId = id.substring(0, id.indexOf("_"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverPluginId;
    }


    /**
     * 插件类型：接口获取的appId, 与创建用例相区分
     * 增加_after后缀
     * @return
     */
    public String getPluginIdPlus() {
        // Example: appid "42" gives "42_create_plugin" with type 1 and "42_home_plugin" with type
        // 0 or 2. Passing such an id to getServerPluginId gives "42" back, as long as appid has no
        // underscore.
        if (type == 1) {
            return appid + PLUGIN_ID_SUFFIX_CREATE;
        }
        return appid + PLUGIN_ID_SUFFIX_HOME;
    }

}
