package uk.co.lanravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomTapListenerTest {
    private d view;
    private ZoomTapListener listener;

    @Before
    public void setUp() {
        view = new d(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        view.layout(0, 0, 400, 400);
        listener = new ZoomTapListener(view.getAttacher());
    }

    private static MotionEvent tap(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void doubleTapStepsFromMinToMidToMax() {
        ImageAttacher a = view.getAttacher();
        assertEquals(a.getMinScale(), a.getScale(), 0.001f);
        listener.onDoubleTap(tap(200, 200));
        assertEquals(a.getMidScale(), a.getScale(), 0.001f);
        listener.onDoubleTap(tap(200, 200));
        assertEquals(a.getMaxScale(), a.getScale(), 0.001f);
        listener.onDoubleTap(tap(200, 200));
        assertEquals(a.getMinScale(), a.getScale(), 0.001f);
    }

    @Test
    public void singleTapReportsPhotoFractionsInsideAndViewCoordinatesOutside() {
        final float[] photo = new float[2];
        final float[] viewTap = {-1, -1};
        view.getAttacher().setOnPhotoTapListener(new ImageAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                photo[0] = x;
                photo[1] = y;
            }
        });
        view.getAttacher().setOnViewTapListener(new ImageAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                viewTap[0] = x;
                viewTap[1] = y;
            }
        });
        assertTrue(listener.onSingleTapConfirmed(tap(100, 200)));
        assertEquals(0.25f, photo[0], 0.001f);
        assertEquals(0.5f, photo[1], 0.001f);
        assertEquals(-1f, viewTap[0], 0f);

        assertFalse(listener.onSingleTapConfirmed(tap(500, 500)));
        assertEquals(500f, viewTap[0], 0f);
    }
}
