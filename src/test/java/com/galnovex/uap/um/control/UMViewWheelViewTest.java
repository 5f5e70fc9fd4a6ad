package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.control.wheeldate.NumericWheelAdapter;
import com.galnovex.uap.um.control.wheeldate.OnWheelScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UMViewWheelViewTest {
	private UMViewWheelView wheel;
	private String picked;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new UMViewWheelView(activity);
		wheel.setAdapter(new NumericWheelAdapter(Arrays.asList("a", "b", "c", "d")));
		wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 100, 250);
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(UMViewWheelView w) {
			}

			@Override
			public void onScrollingFinished(UMViewWheelView w) {
				picked = w.getAdapter().getItem(w.getCurrentItem());
			}
		});
	}

	/** Drags by whole item heights (50 px each here); up moves to later entries. */
	private void drag(float dy) {
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 125, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 125 + dy, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 125 + dy, 0));
	}

	@Test
	public void draggingSettlesOnAnEntryAndReportsIt() {
		drag(-100);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("c", picked);
	}

	@Test
	public void aCyclicWheelRunsOnPastTheEndsAndAPlainOneStops() {
		drag(60);
		assertEquals("not cyclic: stays at the first entry", 0, wheel.getCurrentItem());
		wheel.setCyclic(true);
		drag(60);
		assertEquals("d", picked);
	}
}
