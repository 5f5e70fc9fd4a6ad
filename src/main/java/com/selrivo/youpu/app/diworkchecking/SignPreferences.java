/*
 * Keeps sign data in SharedPreferences. The current work is stored as JSON in a file shared by all
 * accounts; a per-day list timestamp and the on-duty and off-duty reminder settings go in per-user
 * files. Readers parse the stored JSON back with GsonUtils.
 */
package com.selrivo.youpu.app.diworkchecking;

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
 * The user-scoped file names are suffixes: the id of the user logged in at the time is put before
 * them where a file is read or saved, so each account keeps its own file.
 */
public class SignPreferences {
    public static final String SIGN_LIST_PREF_NAME = "_" + "diwork_signlist";

    public static final String REMIND_TIME_PREF_NAME = "_" + "sp_name_diwork_sign_remind_time";

    public static final String DIWORK_WORK_DATE = "diwork_work_date";

    public static final String DIWORK_ON_DUTY_NOTICE_TIME = "diwork_on_duty_remind";

    public static final String DIWORK_OFF_DUTY_NOTICE_TIME = "diwork_off_duty_remind";
    /**
     * This file name has no user id in front, so the stored work is shared by every account on the
     * device.
     */
    static final String DIWORK_SIGN_PREF_NAME = "diwork_sign";

    public static void saveWorkDate(String workDate) {
        YouPuApplication.getContext().getSharedPreferences(DIWORK_SIGN_PREF_NAME, Context.MODE_PRIVATE).edit().putString(DIWORK_WORK_DATE, workDate)
                .apply();
    }

    public static String getWorkDate() {
        return YouPuApplication.getContext().getSharedPreferences(DIWORK_SIGN_PREF_NAME, Context.MODE_PRIVATE).getString(DIWORK_WORK_DATE, "");
    }

    /**
     * getWorkShift returns null when this yields no work.
     */
    public static SignWork loadSignWork() {
        String workDate = getWorkDate();
        return GsonUtils.toObject(workDate, SignWork.class);
    }

    public static SignWorkShift getWorkShift() {
        SignWork signWork = loadSignWork();
        return signWork != null ? signWork.getWorkShift() : null;
    }

    public static void saveListTimestamp(long timestamp) {
        SharedPreferences sp = YouPuApplication.getContext().getSharedPreferences(UserInfoManager.getInstance().getMuserId() + SIGN_LIST_PREF_NAME, Context.MODE_PRIVATE);
        // The file is cleared before the new entry is written, so it holds at most today's
        // timestamp and earlier days are dropped.
        sp.edit().clear().apply();
        // The key is today's date as formatted by DateUtil.getDateFormat2, so getListTimestamp
        // returns 0 once the date has changed.
        sp.edit().putLong(DateUtil.getDateFormat2(System.currentTimeMillis()), timestamp).apply();
    }

    public static long getListTimestamp() {
        return YouPuApplication.getContext().getSharedPreferences(UserInfoManager.getInstance().getMuserId() + SIGN_LIST_PREF_NAME, Context.MODE_PRIVATE)
                .getLong(DateUtil.getDateFormat2(System.currentTimeMillis()), 0L);
    }

    /**
     * Type 0 is stored under the on-duty key. Any other type, not only 1, goes under the off-duty
     * key and overwrites what is there.
     */
    public static void saveRemindConfig(int type, SignRemindBean signRemindBean) {
        ESNBaseApplication.getContext().getSharedPreferences(UserInfoManager.getInstance().getMuserId() + REMIND_TIME_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(type == 0 ? DIWORK_ON_DUTY_NOTICE_TIME : DIWORK_OFF_DUTY_NOTICE_TIME, GsonUtils.toJson(signRemindBean))
                .apply();
    }

    public static SignRemindBean loadRemindConfig(int type) {
        String signRemindJson = YouPuApplication.getContext().getSharedPreferences(UserInfoManager.getInstance().getMuserId() + REMIND_TIME_PREF_NAME, Context.MODE_PRIVATE)
                .getString(type == 0 ? DIWORK_ON_DUTY_NOTICE_TIME : DIWORK_OFF_DUTY_NOTICE_TIME, "");
        return GsonUtils.toObject(signRemindJson, SignRemindBean.class);
    }

    public static boolean isRemindEnabled(int type) {
        // Enabled only when a stored config exists and its switch is exactly 1; a missing config
        // counts as off.
        SignRemindBean signRemindBean = loadRemindConfig(type);
        if (signRemindBean != null) {
            return signRemindBean.getNoticeswitch() == 1;
        }
        return false;
    }
}
