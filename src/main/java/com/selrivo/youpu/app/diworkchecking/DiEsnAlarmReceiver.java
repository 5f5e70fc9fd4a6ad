/*
 * Handles sign-in reminder alarms. After checking that the broadcast targets this package, it
 * moves to a pool thread and uses the stored schedule to decide whether today is a working day. It
 * then checks whether this alarm's sign-in has already happened and whether reminders are on, and
 * if not, it builds and posts a notification. The alarm action gives type 0 (on duty) or another
 * value (off duty), which selects the shift time, the message text and the notification id. The
 * qzId field is set in onReceive and read later on the worker thread when the notification's
 * launch intent is built.
 */
package com.selrivo.youpu.app.diworkchecking;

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

public class DiEsnAlarmReceiver extends BroadcastReceiver
{
    /**
     * Id from the intent's qz_id extra, falling back to the current user's id; it is carried into
     * the notification's launch intent.
     */
    private int qzId;

    /**
     * On-duty and off-duty reminders use separate ids so both can be shown at once; each id also
     * serves as its PendingIntent request code.
     */
    private final int onDutyNotifyId = 20013;

    private final int offDutyNotifyId = 20014;

    public DiEsnAlarmReceiver()
    {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String pkgName = intent.getStringExtra("extra_pkg_name");
        // Broadcasts whose extra_pkg_name does not match this app's package are ignored.
        if (TextUtils.equals(pkgName, context.getPackageName()))
        {
            qzId = intent.getIntExtra("qz_id", UserInfoManager.getInstance().getQzId());
            // Preference loading and date parsing run on the pool thread, so onReceive itself
            // returns at once.
            CommonThreadPoolExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    int alarmType = CheckingHelpers.AlarmActions.getAlarmType(intent.getAction());

                    // 提醒通知内容
                    String content;

                    SignWork signWork = SignPreferences.loadSignWork();

                    if (null != signWork)
                    {
                        // This is midnight today in GMT+8. Parsing a yyyy-MM-dd string in the same
                        // zone also yields midnight, so equality below means the entry is for
                        // today.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        long currentMinute = cal.getTimeInMillis();
                        // Calendar numbers Sunday as 1 and Saturday as 7, which the weekend test
                        // below relies on.
                        int week = cal.get(Calendar.DAY_OF_WEEK);
                        boolean bShow = false;
                        SignWorkDate signWorkDate = null;

                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                        try
                        {
                            // The first entry dated today wins; a single unparsable date aborts
                            // the whole check, and no reminder is shown.
                            for (SignWorkDate date : signWork.getWorkDate())
                            {
                                long dateTime = sDateFormat.parse(date.getDate()).getTime();
                                if (currentMinute == dateTime)
                                {
                                    signWorkDate = date;
                                    break;
                                }
                            }
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            return;
                        }
                        // 当天排班状态为0，或当天不是周六周日时提醒
                        if ((null != signWorkDate && signWorkDate.getStatus() == 0) || (week != 1 && week != 7))
                        {
                            bShow = true;
                        }

                        if (bShow)
                        {
                            String statementTime = signWork.getWorkShift().getStartWorkAttendance();
                            String faceTime = signWork.getWorkShift().getEndWorkAttendance();
                            // Without both shift start and end times there is nothing to remind
                            // about, so the run ends silently.
                            if (TextUtils.isEmpty(statementTime) || TextUtils.isEmpty(faceTime))
                            {
                                return;
                            }

                            // This is true when no shift is stored, which also suppresses the
                            // notification.
                            boolean signHasPast = isSignTimePassed(alarmType);

                            boolean notiRemind = SignPreferences.isRemindEnabled(alarmType);
                            int notifyId = alarmType == 0 ? onDutyNotifyId : offDutyNotifyId;
                            // 如果没过签到时间，且打开通知开关才弹出通知
                            if (!signHasPast && notiRemind)
                            {
                                // 显示通知
                                content = getNotifyMessage(context, alarmType);
                                showSignNotification(context, content, notifyId);
                            }
                        }
                    }


                }
            });
        }
    }

    /**
     * 进行签到分组以后，是否已经过了签到时间
     * 
     * @param alarmType
     * @return
     */
    private boolean isSignTimePassed(int alarmType)
    {
        // 签到历史组最近一条时间戳
        long liststamp;

        SignWorkShift workShift = SignPreferences.getWorkShift();
        long signTime;
        boolean passed = true;

        if (null != workShift)
        {
            // On duty compares against the shift's start time; off duty compares against the end
            // time moved earlier by the leave flextime. For example, with an 18:00 end and 30
            // minutes of flextime, the threshold is 17:30, so a sign record at 17:40 counts as
            // done.
            signTime =
                alarmType == 0 ? workShift.getStatementInTime1970Ms() : workShift.getEndWorkAttendance1970Ms() - workShift.getLeaveFlextimeInMillis();

            // Only the most recent stored sign timestamp is used, and a timestamp equal to the
            // threshold does not count as passed.
            liststamp = SignPreferences.getListTimestamp();
            // 如果最近一条签到时间大于豁免时间，说明已经有签到了
            passed = liststamp > signTime;

        }
        return passed;
    }


    private String getNotifyMessage(Context context, int alarmType)
    {
        // Returns an empty string when no shift is stored or the remind time cannot be parsed, so
        // the notification then shows no text.
        String message = "";
        try
        {
            SignWorkShift workShift = SignPreferences.getWorkShift();
            if (null == workShift)
            {
                return "";
            }
            long beginMs;
            if (alarmType == 0)
                beginMs = workShift.getStartWorkAttendanceMs();
            else
                beginMs = workShift.getEndWorkAttendanceMs();

            String reminTime = SignPreferences.loadRemindConfig(alarmType).getTime();
            // No time zone is set, so the HH:mm string is parsed in the device's default zone on
            // the first day of the epoch.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

            long remindTime = sDateFormat.parse(reminTime).getTime();
            // runSign is the reminder's lead time and is meaningful only when beginMs is on the
            // same basis as the parsed value. On that basis, 09:00 against 08:30 gives 1,800,000
            // ms, which Util.getAlertTime turns into display text.
            long runSign = beginMs - remindTime;

            // A remind time at or after the shift time falls through to the plain reminder text
            // with no lead time.
            if (remindTime < beginMs)
            {
                message =
                    String.format(context.getResources().getString(
                        alarmType == 0 ? R.string.app_sign_notify_on_duty_format : R.string.app_sign_notify_off_duty_format), Util
                        .getAlertTime(runSign));
            }
            else
            {
                // 如果时间已经过了，则显示签到提醒
                message =
                    context.getResources().getString(alarmType == 0 ? R.string.app_sign_notify_on_duty : R.string.app_sign_notify_off_duty);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            message = "";
        }

        return message;
    }

    /**
     * 显示签到提醒的通知
     */
    private void showSignNotification(Context context, String message, int notifyId)
    {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // 默认震动提醒
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Tapping opens SignMainActivity with the quick-sign flag and the stored id.
        Intent notificationIntent = new Intent(context, SignMainActivity.class);

        notificationIntent.putExtra("extra_action_quick_sign", true);
        notificationIntent.putExtra("qz_id", this.qzId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The parents declared for NotifyActivity are placed below SignMainActivity, so Back from
        // the opened screen returns through them.
        stackBuilder.addParentStack(NotifyActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Using notifyId as the request code keeps the two reminders' PendingIntents apart, and
        // FLAG_CANCEL_CURRENT replaces any earlier one so the new extras are delivered.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(notifyId, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(contentIntent);

        // The custom sound is addressed by an android.resource URI built from the package name and
        // the raw resource id.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chaoke_pre_task_alert);
        notificationBuilder.setSound(soundUri);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes any earlier reminder with the same id before the new one is
        // posted.
        notificationManager.cancel(notifyId);
        if (notification != null)
        {
            notificationManager.notify(notifyId, notification);
        }
    }
}
