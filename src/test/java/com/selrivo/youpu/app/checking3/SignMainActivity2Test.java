package com.selrivo.youpu.app.checking3;

import static com.selrivo.youpu.AppSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorrivo.facelogin.FaceDetectActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * 移动签到 (upesn://yysignin) from the work tab: its sign token, shift and records, the statistics page
 * with the token, an on-duty reminder that is stored and fires, and the face guide's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SignMainActivity2Test {

    private AppSession session;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void setUp() {
        // the phone is in China: the reminder's alarm time is worked out for GMT+8 (AlarmScheduler)
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        System.setProperty("amap.location", "39.9087,116.3975,Tiananmen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        session = new AppSession().login("13800000003", "secret03");
    }

    @After
    public void tearDown() {
        session.stop();
        System.clearProperty("amap.location");
        java.util.TimeZone.setDefault(zone);
    }

    @Test
    public void theSignTokenBringsTheShiftTheStatisticsAndAReminderThatFires() throws Exception {
        final SignMainActivity2 main = Robolectric.buildActivity(SignMainActivity2.class,
                AppSession.openApp("Mobile sign", SignMainActivity2.class)).setup().get();
        final TextView shift = (TextView) main.findViewById(R.id.tv_shift);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return shift.getText().length() > 0 || main.isFinishing();
            }
        });
        assertFalse("the sign screen closed", main.isFinishing());
        assertEquals("09:00-18:00", shift.getText().toString());

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("statistic");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = AppSession.find(main.getSupportFragmentManager().findFragmentByTag("statistic").getView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("distup/index.html#Analyses?token=" + main.getToken()) && main.getToken().length() > 0);

        // 设置: the on-duty reminder, off until ticked, at the time the server keeps for it
        tabs.setCurrentTabByTag("setting");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final TextView onDutyTime = (TextView) main.findViewById(R.id.tv_on_duty_sub_text);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return onDutyTime.getText().length() > 0;
            }
        });
        assertEquals("08:50", onDutyTime.getText().toString());
        // 自动签到 is kept by the server (an unanswered switch shows 请求异常)
        final CheckBox autoSign = (CheckBox) main.findViewById(R.id.cb_auto_sign);
        tap(autoSign);
        final long until = System.currentTimeMillis() + 2000;
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        assertTrue(autoSign.isChecked());
        assertFalse("请求异常".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        CheckBox onDuty = (CheckBox) main.findViewById(R.id.cb_on_duty);
        assertFalse(onDuty.isChecked());
        tap(onDuty);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no reminder set", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("08:50", String.format("%tR", at));

        // the alarm goes off: on a workday the reminder shows (the receiver passes over Saturday and
        // Sunday, as it finds them when it runs, in GMT+8)
        int today = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK);
        if (today == Calendar.SATURDAY || today == Calendar.SUNDAY) {
            return;
        }
        // the system hands the alarm's broadcast to the manifest's receiver
        new EsnAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("还有10分钟上班，别忘了签到", shadowOf(shown).getContentText().toString());
    }

    /** With no reminders on the phone and none from the server, the shift's defaults show and a toggle is saved. */
    @Test
    public void aReminderToggledAfterTheDefaultsIsSaved() {
        java.util.Map<String, esnserver.EsnServer.Handler> routes = ReflectionHelpers.getField(session.server, "openRoutes");
        routes.put("sign/getSignRemindTime", r -> {
            r.status = 500;
            return new com.google.gson.JsonObject();
        });
        final esnserver.EsnServer.Handler set = routes.get("sign/setSignRemindTime");
        final String[] saved = new String[1];
        routes.put("sign/setSignRemindTime", r -> {
            saved[0] = r.get("type") + ":" + r.get("noticeSwitch");
            return set.handle(r);
        });
        final SignMainActivity2 main = Robolectric.buildActivity(SignMainActivity2.class,
                AppSession.openApp("Mobile sign", SignMainActivity2.class)).setup().get();
        final TextView shift = (TextView) main.findViewById(R.id.tv_shift);
        AppSession.waitFor(() -> shift.getText().length() > 0);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final TextView onDutyTime = (TextView) main.findViewById(R.id.tv_on_duty_sub_text);
        AppSession.waitFor(() -> onDutyTime.getText().length() > 0);
        assertEquals("08:50", onDutyTime.getText().toString());
        CheckBox onDuty = (CheckBox) main.findViewById(R.id.cb_on_duty);
        assertTrue(onDuty.isChecked());
        tap(onDuty);
        AppSession.waitFor(() -> saved[0] != null);
        assertEquals("0:0", saved[0]);
    }

    /** With the camera granted, 开始录入人脸 opens the face screen with the user's yht id and tenant. */
    @Test
    public void theFaceGuideOpensTheFaceScreenForTheUser() {
        FaceRegGuideActivity guide = Robolectric.buildActivity(FaceRegGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRegGuideActivity.class)).setup().get();
        tap(guide.findViewById(R.id.ll_setting));
        Intent face = AppSession.waitForStart(guide, FaceDetectActivity.class);
        assertNotNull("no face screen", face);
        assertEquals("3", face.getStringExtra("userId"));
        assertEquals("1001", face.getStringExtra("tenantId"));
    }
}
