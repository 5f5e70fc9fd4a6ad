package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMMapViewTest {
	@Test
	public void withTheBackupOnTheAlarmSetAtScreenOffAsksForAFix() throws Exception {
		System.setProperty(AMapLocationClient.SETTING, "31.5,121.25");
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			UMMapView map = new UMMapView(activity);
			map.setProperty("is_work_backup", "true");
			activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			shadowOf(Looper.getMainLooper()).idle();

			AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			shadowOf(alarms).getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("31.5", map.getProperty("posx"));
		} finally {
			System.clearProperty(AMapLocationClient.SETTING);
		}
	}
}
