package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;

import com.galnovex.uap.um.core.UMNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMSeekBarTest {
	@Test
	public void aValueUnderAMaxBelowTwentyIsScaledLikeTheMax() {
		UMNativeActivity page = Robolectric.buildActivity(UMNativeActivity.class).setup().get();
		UMSeekBar bar = new UMSeekBar(page);
		bar.setProperty("max", "5");
		bar.setProperty("value", "3");
		assertEquals(3000, bar.getProgress());
		assertEquals("3", bar.getProperty("value"));
	}
}
