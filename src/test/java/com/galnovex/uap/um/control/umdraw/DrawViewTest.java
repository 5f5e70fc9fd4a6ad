package com.galnovex.uap.um.control.umdraw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {
	private DrawView view;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new DrawView(activity);
		view.init(200, 100, "");
	}

	private void stroke(float y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 190, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 190, y, 0));
	}

	@Test
	public void undoRedoAndClearFollowTheStrokes() {
		view.setColor(Color.RED);
		view.setSize(8);
		stroke(30);
		stroke(60);
		assertEquals(2, view.getStrokeCount());
		view.undo();
		assertEquals(1, view.getStrokeCount());
		view.redo();
		assertEquals(2, view.getStrokeCount());
		view.undo();
		stroke(80);
		view.redo();
		assertEquals("a new stroke drops what was undone", 2, view.getStrokeCount());
		view.clear();
		assertEquals(0, view.getStrokeCount());
		view.undo();
		assertEquals(0, view.getStrokeCount());
	}

	@Test
	public void theSavedPictureHasTheCanvasSize() {
		stroke(50);
		assertEquals(200, view.getBitmap().getWidth());
		assertEquals(100, view.getBitmap().getHeight());
	}
}
