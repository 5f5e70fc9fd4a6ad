package com.selrivo.youpu.app.diworkchecking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.diworkchecking.adapter.SignRecordAdapter;
import com.selrivo.youpu.app.diworkchecking.bean.SignListBean;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sign 2.0 as the apps tab opens it (upesn://diworksignin): the shift's place is found where the
 * phone is, a check-in and a later check-out are both kept and listed for the day.
 */
@RunWith(RobolectricTestRunner.class)
public class SignMainActivityTest {

    private AppSession session;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void setUp() {
        // the phone is in China: the reminder's alarm time is worked out for GMT+8 (SignAlarmHelper)
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        System.setProperty("amap.location", "39.9090,116.3970,Head office");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
        System.clearProperty("amap.location");
        java.util.TimeZone.setDefault(zone);
    }

    /** 设置 of Sign 2.0 opened from the work tab, once its sign tab has the shift. */
    private static SignMainActivity openSettings(Intent start) {
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, start).setup().get();
        AppSession.waitFor(() -> main.findViewById(R.id.parent).isEnabled());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        shadowOf(Looper.getMainLooper()).idle();
        final TextView onDutyTime = (TextView) main.findViewById(R.id.tv_on_duty_sub_text);
        AppSession.waitFor(() -> onDutyTime.getText().length() > 0);
        return main;
    }

    /** The on-duty reminder is kept by the server, sets its alarm, and the alarm's broadcast posts the reminder. */
    @Test
    public void theOnDutyReminderIsKeptAndItsAlarmPostsTheReminder() {
        Intent start = AppSession.openApp("Sign 2.0", SignMainActivity.class);
        SignMainActivity main = openSettings(start);
        assertEquals("08:50", ((TextView) main.findViewById(R.id.tv_on_duty_sub_text)).getText().toString());
        CheckBox onDuty = (CheckBox) main.findViewById(R.id.cb_on_duty);
        assertFalse(onDuty.isChecked());
        AppSession.tap(onDuty);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        AppSession.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no reminder set", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("08:50", String.format("%tR", at));

        // opened again with the phone's copy gone (a new install): the server's reminder shows on
        RuntimeEnvironment.getApplication().getSharedPreferences(UserInfoManager.getInstance().getMuserId() + SignPreferences.REMIND_TIME_PREF_NAME, Context.MODE_PRIVATE)
                .edit().clear().commit();
        main.finish();
        main = openSettings(start);
        assertTrue(((CheckBox) main.findViewById(R.id.cb_on_duty)).isChecked());

        // the alarm goes off: on a workday the reminder shows (the receiver passes over Saturday and
        // Sunday, as it finds them when it runs, in GMT+8)
        int today = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK);
        if (today == Calendar.SATURDAY || today == Calendar.SUNDAY) {
            return;
        }
        // the system hands the alarm's broadcast to the manifest's receiver
        new DiEsnAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSession.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("还有10分钟上班，别忘了签到", shadowOf(shown).getContentText().toString());
    }

    /** On a phone in another time zone the on-duty alarm is still set for the shift's 08:50. */
    @Test
    public void theOnDutyReminderAlarmKeepsItsTimeInAnotherTimeZone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        SignMainActivity main = openSettings(AppSession.openApp("Sign 2.0", SignMainActivity.class));
        AppSession.tap((CheckBox) main.findViewById(R.id.cb_on_duty));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        AppSession.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals("08:50", String.format("%tR", at));
    }

    /** The reminders one user turns on are not the next user's, who logs in in the same process. */
    @Test
    public void remindersOneUserTurnsOnAreNotTheNextUsers() {
        Intent start = AppSession.openApp("Sign 2.0", SignMainActivity.class);
        SignMainActivity main = openSettings(start);
        AppSession.tap((CheckBox) main.findViewById(R.id.cb_on_duty));
        AppSession.tap((CheckBox) main.findViewById(R.id.cb_off_duty));
        AppSession.waitFor(() -> SignPreferences.isRemindEnabled(0) && SignPreferences.isRemindEnabled(1));

        session.login("13800000002", "secret02");
        main = openSettings(start);
        assertFalse(((CheckBox) main.findViewById(R.id.cb_on_duty)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.cb_off_duty)).isChecked());
    }

    private static void waitForRecords(final SignMainActivity main, final int count) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_signList);
                return list.getAdapter() != null && ((SignRecordAdapter) list.getAdapter()).getItems().size() == count;
            }
        });
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_signList);
        assertEquals(count, ((SignRecordAdapter) list.getAdapter()).getItems().size());
    }

    /** The result dialog shows the server's answer; 取消 closes it and lets the user sign again. */
    private static void closeResult() {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("签到成功", ((TextView) result.findViewById(R.id.tv_msg)).getText().toString());
        result.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener
        assertFalse(result.isShowing());
    }

    @Test
    public void checkOutAfterCheckInListsBothForTheDay() throws InterruptedException {
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return main.findViewById(R.id.parent).isEnabled();
            }
        });
        assertEquals("考勤地点:Head office", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
        waitForRecords(main, 0);

        main.findViewById(R.id.parent).performClick(); // check in
        waitForRecords(main, 1);
        closeResult();
        Thread.sleep(600); // AntiFastClickListener
        main.findViewById(R.id.parent).performClick(); // check out
        waitForRecords(main, 2);
        closeResult();
    }

    /** The records asked again for a day without any (the next one) leave the list empty, showing its header. */
    @Test
    public void recordsAskedAgainForADayWithoutAnyEmptyTheList() {
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
        AppSession.waitFor(() -> main.findViewById(R.id.parent).isEnabled());
        main.findViewById(R.id.parent).performClick(); // check in
        waitForRecords(main, 1);
        java.util.Map<String, esnserver.EsnServer.Handler> routes = ReflectionHelpers.getField(session.server, "openRoutes");
        final esnserver.EsnServer.Handler records = routes.get("diwork/sign/apprpt/records");
        routes.put("diwork/sign/apprpt/records", r -> {
            r.params.put("signTime", "2000-01-01 00:00:00");
            return records.handle(r);
        });
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof SignFragment) {
                ((SignFragment) tab).requestRecords();
            }
        }
        waitForRecords(main, 0);
    }

    @Test
    public void aRecordAddedToTheEmptyListTakesThePlaceOfItsHeader() {
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
        AppSession.waitFor(() -> main.findViewById(R.id.parent).isEnabled());
        waitForRecords(main, 0);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_signList);
        SignListBean record = new SignListBean();
        record.setSignTime(System.currentTimeMillis());
        record.setAddress("Head office");
        ((SignRecordAdapter) list.getAdapter()).addItem(record, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out again
        assertTrue(AppSession.texts(list), AppSession.texts(list).contains("[Head office]"));
    }

    @Test
    public void awayFromThePlaceTheSignButtonStaysOff() {
        System.setProperty("amap.location", "31.2304,121.4737,Elsewhere");
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
        final String outside = main.getString(R.string.app_sign_location_outside);
        final TextView location = (TextView) main.findViewById(R.id.tv_location);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return location.getText().toString().startsWith(outside);
            }
        });
        assertTrue(location.getText().toString(), location.getText().toString().startsWith(outside));
        assertFalse(main.findViewById(R.id.parent).isEnabled());
        waitForRecords(main, 0);
    }

    /** A shake signs in as the button does and plays the sign sound, the raw app_sign that the screen names by its number. */
    @Test
    public void aShakeSignsInWithTheSignSound() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.app_sign)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
        AppSession.waitFor(() -> main.findViewById(R.id.parent).isEnabled());
        waitForRecords(main, 0);

        for (float x : new float[]{0, 100}) { // the phone at rest, then shaken
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 9.8f}).build());
            Thread.sleep(100); // the detector reads every 50 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        waitForRecords(main, 1);
        closeResult();
    }
}
