package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMBadgeViewTest {
	@Test
	public void showWrapsTheTargetInPlaceAndPutsTheBadgeOnTheAskedCorner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout parent = new LinearLayout(activity);
		parent.addView(new View(activity));
		Button target = new Button(activity);
		parent.addView(target);
		UMBadgeView badge = new UMBadgeView(activity, target);
		badge.setText("3");
		badge.setBadgePosition(UMBadgeView.POSITION_BOTTOM_LEFT);
		badge.show();

		FrameLayout frame = (FrameLayout) parent.getChildAt(1);
		assertSame(target, frame.getChildAt(0));
		assertSame(badge, frame.getChildAt(1));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);

		badge.hide();
		badge.show();
		assertEquals("showing again does not wrap twice", 2, parent.getChildCount());
		assertSame(frame, target.getParent());
	}
}
