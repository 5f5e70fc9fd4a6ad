package com.galnovex.uap.um.control.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
	}

	private void drag(float fromY, float toY) {
		drag(list, fromY, toY);
	}

	/** A finger dragged over the list from one height to another in ten moves, then lifted. */
	public static void drag(View list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingDownFarAtTheTopRefreshesOnceUntilStopped() {
		drag(100, 600);
		assertEquals(1, refreshes);
		drag(100, 600);
		assertEquals("no second refresh while one runs", 1, refreshes);
		list.stopRefresh();
		drag(100, 600);
		assertEquals(2, refreshes);
	}

	@Test
	public void aShortPullOrADisabledRefreshDoesNothing() {
		drag(100, 130);
		assertEquals(0, refreshes);
		list.setPullRefreshEnable(false);
		drag(100, 600);
		assertEquals(0, refreshes);
		assertFalse(loads > 0);
		assertTrue(list.getAdapter().getCount() > 3);
	}
}
