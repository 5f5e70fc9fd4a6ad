/*
 * Turns an attendance alarm broadcast into an on-duty or off-duty reminder notification. onReceive
 * drops broadcasts meant for another package and stores the qz id in a field. It then hands the
 * rest of the work to a shared thread pool. There it reads the saved work schedule, decides
 * whether today is a working day, checks that the sign window is still open and reminders are
 * enabled, and builds the text and the notification. The qzId field written in onReceive is later
 * read by showSignNotification on the pool thread, where it goes into the intent that a tap on the
 * notification opens.
 */
package com.selrivo.youpu.app.checking3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.selrivo.youpu.NotifyActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking3.helper.CheckingHelpers;
import com.selrivo.youpu.app.checking3.helper.SignPrefs;
import com.selrivo.youpu.vo.SignWork;
import com.selrivo.youpu.vo.SignWorkDate;
import com.selrivo.youpu.vo.SignWorkShift;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EsnAlarmReceiver extends BroadcastReceiver {

    /**
     * Each duty type has its own fixed id, so a new reminder replaces the earlier one for the same
     * duty. The id is also used as the PendingIntent request code.
     */
    private final int onDutyNotifyId = 20013;
    private final int offDutyNotifyId = 20014;

    /**
     * Overwritten on every broadcast, from the "qz_id" extra or else the current user's qz id,
     * before the pool task that reads it is queued.
     */
    private int qzId;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String pkgName = intent.getStringExtra("extra_pkg_name");
        // A missing "extra_pkg_name" extra also returns here, because TextUtils.equals(null, name)
        // is false for a non-null package name.
        if (!TextUtils.equals(pkgName, context.getPackageName())) return;
        qzId = intent.getIntExtra("qz_id", UserInfoManager.getInstance().getQzId());
        // onReceive returns at once, and the schedule lookup and notification run on the pool
        // thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A type of 0 selects the on-duty id, deadline and texts below, and any other
                // value selects the off-duty ones.
                int dutyType = CheckingHelpers.AlarmActions.getAlarmType(intent.getAction());
                SignWork work = SignPrefs.getSignWork();
                if (work != null) {
                    Calendar cal = Calendar.getInstance();
                    // Today's midnight is taken in GMT+8 so it can be compared by equality with
                    // dates that the GMT+8 "yyyy-MM-dd" format below parses, each of which lands
                    // on that day's midnight.
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    long today0 = cal.getTimeInMillis();
                    int week = cal.get(Calendar.DAY_OF_WEEK);
                    SignWorkDate workDate = null;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    try {
                        // The first entry dated today wins. A date string that fails to parse
                        // throws into the catch below and drops the whole reminder, even if a
                        // later entry would have matched.
                        for (SignWorkDate date : work.getWorkDate()) {
                            long time = format.parse(date.getDate()).getTime();
                            if (today0 == time) {
                                workDate = date;
                                break;
                            }
                        }
                        // Saturday and Sunday are skipped unless today has a work-date entry with
                        // status 0. For example, a Saturday with no entry returns, while a
                        // Saturday entry with status 0 continues. Weekdays continue whatever the
                        // entry says.
                        if ((workDate == null || workDate.getStatus() != 0)
                                && (week == Calendar.SUNDAY || week == Calendar.SATURDAY)) return;
                        String start = work.getWorkShift().getStartWorkAttendance();
                        String end = work.getWorkShift().getEndWorkAttendance();
                        // The shift needs both a start and an end attendance time, otherwise no
                        // reminder is shown.
                        boolean emptyTime = TextUtils.isEmpty(start) || TextUtils.isEmpty(end);
                        if (emptyTime) return;
                        // The window check and the text read the shift from
                        // SignPrefs.getWorkShift(), not from work.getWorkShift() used just above.
                        boolean signEnd = isSignTimeOver(dutyType);
                        boolean remindFlag = SignPrefs.isRemindEnabled(dutyType);
                        int notifyId = dutyType == 0 ? onDutyNotifyId : offDutyNotifyId;
                        if (!signEnd && remindFlag) {
                            showSignNotification(context, getSignNotifyText(context, dutyType), notifyId);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The window counts as over when SignPrefs.getTodaySignTime() is later than the deadline. On
     * duty, the deadline is the statement-in time. Off duty, it is the end attendance time minus
     * the leave flextime: with 600000 ms of flextime the deadline is 10 minutes before the end.
     * With no stored shift this returns true, so no notification is posted.
     */
    private boolean isSignTimeOver(int dutyType) {
        boolean isOver = true;
        SignWorkShift sws = SignPrefs.getWorkShift();
        if (sws != null) {
            long over = dutyType == 0 ? sws.getStatementInTime1970Ms() :
                    (sws.getEndWorkAttendance1970Ms() - sws.getLeaveFlextimeInMillis());
            long todaySignTime = SignPrefs.getTodaySignTime();
            isOver = todaySignTime > over;
        }
        return isOver;
    }

    /**
     * Compares the reminder's "HH:mm" time, parsed with the default zone, to the shift's start or
     * end milliseconds. Returns an empty string when no shift is stored or the parse fails.
     */
    private String getSignNotifyText(Context context, int dutyType) {
        String notifyText = "";
        try {
            SignWorkShift sws = SignPrefs.getWorkShift();
            if (sws != null) {
                long alertTime;
                if (dutyType == 0) {
                    alertTime = sws.getStartWorkAttendanceMs();
                } else {
                    alertTime = sws.getEndWorkAttendanceMs();
                }

                String remindTime = SignPrefs.getRemindBean(dutyType).getTime();
                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                long time = inFormat.parse(remindTime).getTime();
                // When the reminder comes before the shift time, the gap goes into the format
                // text. For example, values 1,800,000 ms apart pass 1800000 to Util.getAlertTime.
                // Otherwise the fixed text without a lead time is used.
                if (time < alertTime) {
                    String format = context.getResources().getString(dutyType == 0 ? R.string.app_sign_notify_on_duty_format : R.string.app_sign_notify_off_duty_format);
                    notifyText = String.format(format, Util.getAlertTime(alertTime - time));
                } else {
                    notifyText = context.getResources().getString(dutyType == 0 ? R.string.app_sign_notify_on_duty : R.string.app_sign_notify_off_duty);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return notifyText;
    }

    @SuppressWarnings("deprecation")
    private void showSignNotification(Context context, String text, int notifyId) {
        // Vibrates, dismisses itself when tapped, and is stamped with the current time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());

        // The quick-sign flag is what SignMainActivity2 returns from isLoading and
        // isAutoSignEnabled.
        Intent mIntent = new Intent(context, SignMainActivity2.class);
        mIntent.putExtra("extra_action_quick_sign", true);
        mIntent.putExtra("qz_id", qzId);
        // The parent stack of NotifyActivity is put under the target, so Back from the opened
        // screen walks that chain instead of leaving the app.
        TaskStackBuilder tbs = TaskStackBuilder.create(context);
        tbs.addParentStack(NotifyActivity.class);
        tbs.addNextIntent(mIntent);
        // FLAG_CANCEL_CURRENT replaces any pending intent with this notification's id, so the new
        // extras take effect.
        PendingIntent mPendingIntent = tbs.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        builder.setContentText(text);
        builder.setContentIntent(mPendingIntent);

        // The sound is addressed as an android.resource URI built from the package name and the
        // raw resource id.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.app_sign);
        builder.setSound(soundUri);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The earlier notification with this id is cancelled first, then the new one is posted,
        // which plays its sound and vibration again.
        manager.cancel(notifyId);
        if (notification != null) {
            manager.notify(notifyId, notification);
        }
    }

}
