/*
 * Keeps the enterprise and app keys and the wall-space service URL in one process-wide instance,
 * persisting each through YYIMPreferenceConfig and falling back to the stored preference whenever
 * the in-memory field is empty. Keys come either from manifest meta-data or from the caller, and
 * both initConfig variants also write the fixed service URL. getWallspaceUrl fills the {etpId} and
 * {appId} placeholders with the current keys through replaceAppTag. A separate map records which
 * Activity classes handle album and file picking.
 */
package com.galnovex.sns.im.wallspace.wsconfig;

import android.app.Activity;
import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.MetaReader;

import java.util.HashMap;
import java.util.Map;

import org.jump.util.StringUtils;

/**
 * WallSpace配置类
 */

public class WSSettings {
    private static final String TAG = "WSSettings";
    private static final String APPKEYNAME = "com.galnovex.sns.im.appid";
    private static final String ETPKEYNAME = "com.galnovex.sns.im.etpid";
    private static WSSettings settings = new WSSettings();

    private WSSettings() {
    }

    public synchronized static WSSettings getInstance() {
        return settings;
    }

    private String etpKey = null;
    private String appKey = null;

    // 微空间服务url地址
    private String wallspaceUrl = null;

    //附件选择组件实现
    private Map<String, Class<? extends Activity>> components = new HashMap<String, Class<? extends Activity>>();

    public void initConfig(Context context) throws Exception {
        // Keys already set through setters or an earlier call are kept; only empty ones are read
        // from the manifest meta-data.
        if (StringUtils.isEmpty(etpKey)) {
            etpKey = MetaReader.readMetaData(context, ETPKEYNAME);
        }

        if (StringUtils.isEmpty(appKey)) {
            appKey = MetaReader.readMetaData(context, APPKEYNAME);
        }

        // Either key still empty after the meta-data read stops the setup before anything is
        // written to preferences.
        if (StringUtils.isEmpty(etpKey) || StringUtils.isEmpty(appKey)) {
            throw new Exception(ETPKEYNAME + "   " + APPKEYNAME
                    + "没有正确获取到，请检查代码配置或者manifest配置, manifest是否正确配置<application>的<meta-data>");
        }

        setPreferenceKey(ETPKEYNAME, etpKey);
        setPreferenceKey(APPKEYNAME, appKey);

        setOthers();
    }

    /**
     * Writes the given keys to preferences only; the fields keep any earlier values, and the
     * getters read the new keys only while those fields are empty.
     */
    public void initConfig(Context context, String etpKey, String appKey) {
        setPreferenceKey(ETPKEYNAME, etpKey);
        setPreferenceKey(APPKEYNAME, appKey);
        setOthers();
    }

    private void setOthers() {
        // Overwrites any URL saved earlier by setWallspaceUrl in preferences, though not the
        // in-memory field.
        setPreferenceKey("wallspaceUrl", "http://im.service.example/sysadmin/plugins");
    }

    private void setPreferenceKey(String key, String value) {
        YYIMPreferenceConfig.getInstance().setString(key, value);
    }

    private String getPreferenceValue(String key) {
        return YYIMPreferenceConfig.getInstance().getString(key, "");
    }

    public String getEtpKey() {
        if (StringUtils.isEmpty(etpKey)) {
            etpKey = this.getPreferenceValue(ETPKEYNAME);
        }

        return etpKey;
    }

    public void setEtpKey(String etpKey) {
        this.etpKey = etpKey;
        setPreferenceKey(ETPKEYNAME, etpKey);
    }

    public String getAppKey() {
        if (StringUtils.isEmpty(appKey)) {
            appKey = this.getPreferenceValue(APPKEYNAME);
        }

        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        setPreferenceKey(APPKEYNAME, appKey);
    }

    public String getWallspaceUrl() {
        if (StringUtils.isEmpty(wallspaceUrl)) {
            wallspaceUrl = this.getPreferenceValue("wallspaceUrl");
        }
        return replaceAppTag(wallspaceUrl);
    }

    public void setWallspaceUrl(String wallspaceUrl) {
        this.wallspaceUrl = wallspaceUrl;
        setPreferenceKey("wallspaceUrl", wallspaceUrl);
    }

    //附件选择组件实现
    public Class getAlbumActivityClass() {
        // Yields null until setAlbumActivityClass has registered a class.
        return components == null ? null : components.get("album_activty_class");
    }

    //附件选择组件实现
    public void setAlbumActivityClass(Class<? extends Activity> activityClass) {
        if (components != null) {
            components.put("album_activty_class", activityClass);
        }
    }

    //附件选择组件实现
    public Class getFilechooseActivityClass() {
        return components == null ? null : components.get("filechoose_activity_class");
    }

    //附件选择组件实现
    public void setFilechooseActivityClass(Class<? extends Activity> activityClass) {
        if (components != null) {
            components.put("filechoose_activity_class", activityClass);
        }
    }

    /**
     * 替换动态参数
     */
    public static String replaceAppTag(String stringWithTag) {
        String etpKey = WSSettings.getInstance().getEtpKey();
        String appKey = WSSettings.getInstance().getAppKey();
        // Null or blank input is returned unchanged; otherwise every placeholder is replaced, so
        // with etpKey "e1" and appKey "a1" the text ".../{etpId}/{appId}" becomes ".../e1/a1".
        return ((stringWithTag != null && stringWithTag.trim().length() > 0)
                ? stringWithTag.replace("{etpId}", etpKey).replace("{appId}", appKey) : stringWithTag);
    }
}
