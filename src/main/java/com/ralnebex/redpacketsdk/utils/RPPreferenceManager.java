package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the red packet token, settings and device id in the app's shared preferences.
 */
public class RPPreferenceManager {
    private static final String PREF_NAME = "rp_preferences";
    private static RPPreferenceManager instance;

    private RPPreferenceManager() {
    }

    public static synchronized RPPreferenceManager getInstance() {
        if (instance == null) {
            instance = new RPPreferenceManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = RedPacket.getInstance().getContext();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getRPToken() {
        return getString("rp_token", "");
    }

    public void setRPToken(String token) {
        putString("rp_token", token);
    }

    public long getTokenExpiresTime() {
        return prefs().getLong("token_expires_time", 0);
    }

    public void setTokenExpiresTime(long time) {
        prefs().edit().putLong("token_expires_time", time).apply();
    }

    public long getSettingExpiresTime() {
        return prefs().getLong("setting_expires_time", 0);
    }

    public void setSettingExpiresTime(long time) {
        prefs().edit().putLong("setting_expires_time", time).apply();
    }

    public String getDeviceId() {
        return getString("device_id", "");
    }

    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    /**
     * The greetings array from the settings, as strings; empty when none were stored.
     */
    public String[] getGreetings() {
        try {
            JSONArray array = new JSONArray(getString("greetings", "[]"));
            String[] greetings = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                greetings[i] = array.optString(i);
            }
            return greetings;
        } catch (Exception e) {
            return new String[0];
        }
    }

    public void setGreetings(String greetingsJson) {
        putString("greetings", greetingsJson);
    }

    /**
     * The preset random packets (entries with Amount and Message); null when none were stored.
     */
    public ArrayList<RedPacketInfo> getRandomGreeting() {
        String json = getString("random_greeting", null);
        if (json == null) {
            return null;
        }
        ArrayList<RedPacketInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    RedPacketInfo info = new RedPacketInfo();
                    info.redPacketAmount = object.optString("Amount");
                    info.redPacketGreeting = object.optString("Message");
                    list.add(info);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    public void setRandomGreeting(String json) {
        putString("random_greeting", json);
    }

    public String getOpenUrl() {
        return getString("open_url", "");
    }

    public void setOpenUrl(String url) {
        putString("open_url", url);
    }

    public String getBgUrl() {
        return getString("bg_url", "");
    }

    public void setBgUrl(String url) {
        putString("bg_url", url);
    }

    public String getLimit() {
        return getString("limit", "200");
    }

    public void setLimit(String limit) {
        putString("limit", limit);
    }

    public String getMinLimit() {
        return getString("min_limit", "0.01");
    }

    public void setMinLimit(String minLimit) {
        putString("min_limit", minLimit);
    }

    public boolean getSHA256() {
        return prefs().getBoolean("is_sha256", false);
    }

    public void setSHA256(boolean sha256) {
        prefs().edit().putBoolean("is_sha256", sha256).apply();
    }

    public String getOwnerName() {
        return getString("owner_name", "");
    }

    public void setOwnerName(String ownerName) {
        putString("owner_name", ownerName);
    }

    public String getMinWithdrawMoney() {
        return getString("min_withdraw_money", "0");
    }

    public void setMinWithdrawMoney(String money) {
        putString("min_withdraw_money", money);
    }

    public String getMaxWithdrawMoney() {
        return getString("max_withdraw_money", "0");
    }

    public void setMaxWithdrawMoney(String money) {
        putString("max_withdraw_money", money);
    }

    public String getJDMaxChargeMoney() {
        return getString("jd_max_charge_money", "0");
    }

    public void setJDMaxChargeMoney(String money) {
        putString("jd_max_charge_money", money);
    }

    public int getMaxPacketCount() {
        return prefs().getInt("max_packet_count", 100);
    }

    public void setMaxPacketCount(int count) {
        prefs().edit().putInt("max_packet_count", count).apply();
    }

    public String getMinTransferMoney() {
        return getString("min_transfer_money", "0");
    }

    public void setMinTransferMoney(String money) {
        putString("min_transfer_money", money);
    }

    public String getMaxTransferMoney() {
        return getString("max_transfer_money", "0");
    }

    public void setMaxTransferMoney(String money) {
        putString("max_transfer_money", money);
    }

    public String getInsuranceDes() {
        return getString("insurance_des", "");
    }

    public void setInsuranceDes(String des) {
        putString("insurance_des", des);
    }

    public int getIsInvoice() {
        return prefs().getInt("is_invoice", 0);
    }

    public void setIsInvoice(int isInvoice) {
        prefs().edit().putInt("is_invoice", isInvoice).apply();
    }

    /**
     * The last payment type the user paid with (1 card, 3 AliPay, 4 WxPay), -1 when none.
     */
    public int getRecentPayType() {
        return prefs().getInt("recent_pay_type", -1);
    }

    public void setRecentPayType(int payType) {
        prefs().edit().putInt("recent_pay_type", payType).apply();
    }
}
