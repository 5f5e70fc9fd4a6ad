package com.galnovex.uap.um.device;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.galnovex.uap.um.core.UMNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProcessTest {

	@Test
	public void theStartedPageWakesTheThreadThroughWhatItReadsFromItsIntent() throws Exception {
		UMNativeActivity page = Robolectric.buildActivity(UMNativeActivity.class).setup().get();
		ServiceProcess process = new ServiceProcess(new Object(), page, UMNativeActivity.class);
		process.start();
		while (process.isAlive() && process.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		// the intent reaches the started page through a parcel, as it does on a device
		Parcel parcel = Parcel.obtain();
		shadowOf(page).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Object received = Intent.CREATOR.createFromParcel(parcel).getBundleExtra("bb").getSerializable("aa");
		parcel.recycle();
		synchronized (received) {
			received.notify();
		}
		process.join(5000);
		assertFalse(process.isAlive());
	}
}
