package com.almetix.iapppdf.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFHandWriteViewTest {

    private static void stroke(PDFHandWriteView v, float x0, float y0, float x1, float y1) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void strokesBecomeVectorOperatorsAndAnImage() {
        PDFHandWriteView v = new PDFHandWriteView(RuntimeEnvironment.getApplication());
        v.setPenType(PDFHandWriteView.PEN_TYPE_MARKER);
        v.setPenSize(4f);
        v.setPenColor(Color.RED);
        assertTrue(v.isEmpty());
        stroke(v, 10, 10, 110, 60);
        assertFalse(v.isEmpty());

        RectF r = v.getAdjustiveCoordinatesRect(1.0f);
        assertEquals(8f, r.left, 0.01f);
        assertEquals(112f, r.right, 0.01f);
        Bitmap b = v.exportToBitmapArea(r);
        assertEquals(104, b.getWidth());

        String ops = v.getVertorInfo(400, 1f, 1f, 400f, r.left, r.bottom, 0, 0, 1f, 0);
        assertTrue(ops.startsWith("q \n1.0 0.0 0.0 RG \n1 j 1 J \n"));
        assertTrue(ops.contains(" m \n"));
        assertTrue(ops.contains(" l \nS f \n"));
        assertTrue(ops.endsWith("Q \n"));
    }

    @Test
    public void undoRedoAndLockedInput() {
        PDFHandWriteView v = new PDFHandWriteView(RuntimeEnvironment.getApplication());
        stroke(v, 0, 0, 10, 10);
        v.doUndoHandwriteInfo();
        assertTrue(v.isEmpty());
        v.doRedoHandwriteInfo();
        assertTrue(v.canSave());
        v.doClearHandwriteInfo();
        v.lockView();
        stroke(v, 0, 0, 10, 10);
        assertTrue(v.isEmpty());
        v.unLockView();
        stroke(v, 0, 0, 10, 10);
        assertFalse(v.isEmpty());
    }
}
