/*
 * Keeps attendance data in SharedPreferences. The work setup JSON and the notification switch sit
 * in a shared file named "sign". Today's sign time and the on-duty and off-duty reminder settings
 * sit in files whose names start with the current user id. Reads fall back to defaults when
 * nothing is stored.
 */
package com.selrivo.youpu.app.checking3.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.vo.SignRemindBean;
import com.selrivo.youpu.vo.SignWork;
import com.selrivo.youpu.vo.SignWorkShift;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

/**
 * @Description 考勤存储
 */
public class SignPrefs {

    /**
     * Built from the user id on each use, so both file names follow the user signed in at that
     * moment.
     */
    private static String remindPrefsName() {
        return UserInfoManager.getInstance().getMuserId() + "_sp_name_sign_remind_time";
    }

    private static String signListPrefsName() {
        return UserInfoManager.getInstance().getMuserId() + "_signlist";
    }

    public static void saveWorkDate(String content) {
        YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).edit().putString("work_date", content).apply();
    }

    public static boolean hasNotificationSwitch() {
        return YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).contains("sign_notification");
    }

    /**
     * Defaults to true when the switch was never saved; hasNotificationSwitch tells that case
     * apart.
     */
    public static boolean isNotificationEnabled() {
        return YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).getBoolean("sign_notification", true);
    }

    public static void clearNotificationSwitch() {
        YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).edit().remove("sign_notification").apply();
    }

    public static String getWorkDate() {
        return YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).getString("work_date", "");
    }

    public static SignWork getSignWork() {
        return GsonUtils.toObject(YouPuApplication.getContext().getSharedPreferences("sign", Context.MODE_PRIVATE).getString("work_date", ""), SignWork.class);
    }

    public static SignWorkShift getWorkShift() {
        SignWork signWork = getSignWork();
        // Guards against getSignWork returning null.
        return signWork == null ? null : signWork.getWorkShift();
    }

    public static void saveTodaySignTime(long time) {
        SharedPreferences preferences = YouPuApplication.getContext().getSharedPreferences(signListPrefsName(), Context.MODE_PRIVATE);
        // The file is cleared first, so it only ever holds one key, today's date string, and a
        // time saved on an earlier day is removed rather than left behind.
        preferences.edit().clear().apply();
        preferences.edit().putLong(DateUtil.getDateFormat2(System.currentTimeMillis()), time).apply();
    }

    public static long getTodaySignTime() {
        // Returns 0 when nothing was saved under today's date, including once midnight has passed.
        return YouPuApplication.getContext().getSharedPreferences(signListPrefsName(), Context.MODE_PRIVATE).getLong(DateUtil.getDateFormat2(System.currentTimeMillis()), 0L);
    }


    public static void saveRemindBean(int signType, SignRemindBean remindBean) {
        // signType 0 stores the on-duty reminder and any other value the off-duty one, as JSON.
        ESNBaseApplication.getContext().getSharedPreferences(remindPrefsName(), Context.MODE_PRIVATE).edit().putString(signType == 0 ? "on_duty_remind" : "off_duty_remind", GsonUtils.toJson(remindBean)).apply();
    }

    public static SignRemindBean getRemindBean(int signType) {
        return GsonUtils.toObject(YouPuApplication.getContext().getSharedPreferences(remindPrefsName(), Context.MODE_PRIVATE).getString(signType == 0 ? "on_duty_remind" : "off_duty_remind", ""), SignRemindBean.class);
    }

    public static boolean isRemindEnabled(int signType) {
        // False when no reminder was saved for this type; otherwise only a noticeswitch of exactly
        // 1 counts as on.
        SignRemindBean remindBean = getRemindBean(signType);
        //noticeswitch 开启提醒 0 关 1 开
        return remindBean != null ? remindBean.getNoticeswitch() == 1 : false;
    }
}
