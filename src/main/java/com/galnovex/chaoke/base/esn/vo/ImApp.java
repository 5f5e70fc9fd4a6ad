/*
 * Describes one app entry that is saved as a row through ORMLite, keyed by id, and can also be
 * Java-serialized. It holds the app's display data, its links, its review and package type, and
 * its navigation-bar styling. getAppIdOrOpenAppId picks which id is sent to the server, using
 * open_appid when it is set and id otherwise. Columns gives string column names for building
 * queries.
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
 * 朋友圈应用类
 */
@DatabaseTable
public class ImApp implements Serializable {

    public final static String TABLE_NAME = "imapp";
    private static final int COUNT = 1;

    // 返回的iuap应用的packagetype字段会是以下的某一种
    public static class PackageType {
        /**
         * Compared against the packagetype field, which holds the raw string from the server.
         */
        public static final String IUAP = "iuap";
    }

    @DatabaseField
    private int app_type;

    @DatabaseField
    private String icon;

    /**
     * 该应用对应的服务类的名字
     */
    @DatabaseField(id = true, canBeNull = false)
    private String id;

    @DatabaseField
    private String qz_id;

    @DatabaseField
    private String des;

    /**
     * 0表示不显示给使用者，1表示显示出来
     */
    @DatabaseField
    private String display;

    @DatabaseField
    private String name;
    @DatabaseField
    private String url;

    @DatabaseField
    private String web_url;
    @DatabaseField
    private int is_home;
    //是轻空间还是,畅捷通微信等企业的标识
    @DatabaseField
    private String app_company;
    //应用是否需要审核 0=无须审核  1=需要审核
    @DatabaseField
    private String app_status;
    //是哪个iuap模块的id
    @DatabaseField
    private int classify_id;
    //应用类型 iuap
    @DatabaseField
    private String packagetype;
    //iUAP  应用的id
    @DatabaseField
    private String ext_id;
    //打开线上应用id
    @DatabaseField
    private String open_appid;

    @DatabaseField
    private String nav_color;
    @DatabaseField
    private String nav_show;
    @DatabaseField
    private int status_bar_style;
    @DatabaseField
    private String tint_color;
    @DatabaseField
    private String title_color;


    /**
     * ORMLite needs this no-argument constructor to create objects when reading rows.
     */
    public ImApp() {
    }

    /**
     * Parameters follow the field declaration order. Many String parameters sit next to each
     * other, so swapping two of them still compiles and silently stores values in the wrong
     * fields.
     */
    public ImApp(int app_type, String icon, String id, String qz_id, String des, String display, String name, String url, String web_url, int is_home, String app_company, String app_status, int classify_id, String packagetype, String ext_id, String open_appid, String nav_color, String nav_show, int status_bar_style, String tint_color, String title_color) {
        this.app_type = app_type;
        this.icon = icon;
        this.id = id;
        this.qz_id = qz_id;
        this.des = des;
        this.display = display;
        this.name = name;
        this.url = url;
        this.web_url = web_url;
        this.is_home = is_home;
        this.app_company = app_company;
        this.app_status = app_status;
        this.classify_id = classify_id;
        this.packagetype = packagetype;
        this.ext_id = ext_id;
        this.open_appid = open_appid;
        this.nav_color = nav_color;
        this.nav_show = nav_show;
        this.status_bar_style = status_bar_style;
        this.tint_color = tint_color;
        this.title_color = title_color;
    }

    private static SQLiteDatabase dbc;
    private static AndroidDatabaseConnection connection;
    private static Savepoint savepoint;

    /**
     * ID, QZ_ID, NAME, URL and APP_TYPE equal the default ORMLite column names of the fields with
     * the same names, because those fields set no columnName.
     */
    public static final class Columns {
        public static final String ID = "id";
        public static final String QZ_ID = "qz_id";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String APP_TYPE = "app_type";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String IS_STORE = "is_store";
        public static final String navcolor = "navColor";
    }

    public int getApp_type() {
        return app_type;
    }

    public void setApp_type(int app_type) {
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

    public int getIs_home() {
        return is_home;
    }

    public void setIs_home(int is_home) {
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

    public int getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(int classify_id) {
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
    /**
     * 返回给服务器的应用id：有线上应用id时用线上应用id，否则用本应用的id
     */
    public String getAppIdOrOpenAppId() {

        // Only the exact string "0" counts as unset. For example, null, "" or "0" return id, while
        // "00" falls through to the "+" branch and gives "+00".
        if (TextUtils.isEmpty(open_appid) || open_appid.equals("0")) {
            // open_appid为空或0时返回该应用的id
            return id;
        } else if (open_appid.startsWith("-")){
            // 负数的openAppId直接返回，其余加"+"前缀
            return open_appid;
        } else {
            // Example: "123" becomes "+123". Callers receive an id with a "+" prefix when it comes
            // from open_appid, or a bare id when it does not.
            return "+" + open_appid;
        }
    }
}
