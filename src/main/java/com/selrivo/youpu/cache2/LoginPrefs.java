/*
 * Stores login-related values in the app's default SharedPreferences through one lazily created
 * instance. Password logins record the type "esn", the username and a DESUtil-encoded password.
 * Open-id logins record the given type and the id under the same type key. A circle role is saved
 * under a key built from the user id and circle id. Local caches are wiped through CacheCleaner
 * when a new non-empty, non-"0" role differs from the stored one. NC user info is kept as one JSON
 * string.
 */
package com.selrivo.youpu.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DESUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.selrivo.youpu.cache.CacheCleaner;

/**
 * 管理登录相关参数的本地存储
 */
public class LoginPrefs {

    private static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String KEY_LOGIN_OPEN_ID = "key_login_open_id";
    private static final String KEY_LOGIN_USERNAME = "key_login_username";
    private static final String KEY_LOGIN_PASSWORD = "key_login_password";
    /**
     * This suffix follows "userId_qzId" in the per-user, per-circle role key; user 12 in circle 34
     * gives "12_34_key_user_in_qz_role".
     */
    public static final String KEY_USER_IN_QZ_ROLE = "_key_user_in_qz_role";
    //存储NC登录信息
    private static final String NC_LOGIN_INFO = "nc_login_info";
    /**
     * Taken once from ESNBaseApplication in the constructor and used by the login and role
     * methods; the NC methods use ESNBaseApplication.getInstance() instead.
     */
    private Context context;

    /**
     * Double-checked locking; together with the volatile field, another thread cannot see a
     * half-built instance.
     */
    public static LoginPrefs getInstance() {
        if (instance == null) {
            synchronized (LoginPrefs.class) {
                if (instance == null) {
                    instance = new LoginPrefs();
                }

            }
        }
        return instance;
    }

    private static volatile LoginPrefs instance;

    private LoginPrefs() {
        context = ESNBaseApplication.getContext();
    }

    public void saveEsnLogin(String username, String password) {
        SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(KEY_LOGIN_TYPE, "esn");
        editor.putString(KEY_LOGIN_USERNAME, username);
        // The stored value is the output of DESUtil.enCode, which takes the username as its first
        // argument, not the raw password.
        editor.putString(KEY_LOGIN_PASSWORD, DESUtil.enCode(username, password));
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void saveOpenIdLogin(String type, String openId) {
        SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPreferences.edit();
        // This shares the type key with saveEsnLogin, so the latest login of either kind decides
        // the stored type. The esn username and password entries are left in place.
        editor.putString(KEY_LOGIN_TYPE, type);
        editor.putString(KEY_LOGIN_OPEN_ID, openId);
        editor.apply();
    }

    /**
     * 保存登录用户所在圈子角色
     */
    public void saveLoginInfo(LoginInfo loginInfo) {
        // This uses the user id carried in LoginInfo, while saveQzRole uses the currently
        // signed-in user from UserInfoManager.
        saveUserQzRole(loginInfo.getMuid(), loginInfo.getQzId(), loginInfo.getQz_user_type());
    }

    /**
     * 保存用户所在圈子角色
     */
    public void saveQzRole(int qzId, String qz_user_type) {
        saveUserQzRole(UserInfoManager.getInstance().getMuserId(), qzId, qz_user_type);
    }

    private void saveUserQzRole(int userId, int qzId, String qz_user_type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String keyInQzRole = userId + "_" + qzId + KEY_USER_IN_QZ_ROLE;
        // 角色变化时：清除本地缓存数据
        if (!TextUtils.isEmpty(qz_user_type) && !"0".equals(qz_user_type) && !qz_user_type.equals(sp.getString(keyInQzRole, ""))) {
            CacheCleaner.getInstance().clearAll(context);
        }
        // The role is written even when it is empty or "0", so the next comparison is made against
        // it.
        editor.putString(keyInQzRole, qz_user_type);
        editor.apply();
    }

    public void saveNcUserInfo(NCUserInfo nCUserInfo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // The whole object is serialized by GsonUtils into one string under a single key.
        editor.putString(NC_LOGIN_INFO, GsonUtils.toJson(nCUserInfo));
        editor.apply();
    }

    public NCUserInfo getNcUserInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance());
        String json = sp.getString(NC_LOGIN_INFO, null);
        // This reads back what saveNcUserInfo wrote; when nothing is stored, a null string is
        // passed straight to GsonUtils.toObject.
        return GsonUtils.toObject(json, NCUserInfo.class);
    }

    public void clearNcUserInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ESNBaseApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // A null value makes SharedPreferences drop the entry, so a later getString returns its
        // default of null.
        editor.putString(NC_LOGIN_INFO, null);
        editor.apply();
    }
}
