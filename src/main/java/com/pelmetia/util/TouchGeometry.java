/*
 * Static geometry helpers for touch handling: angles, distances and midpoints, taken either from
 * raw coordinates or from the first two pointers of a MotionEvent for pinch and rotate gestures.
 */
package com.pelmetia.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 触屏几何与多点手势工具。
 */
public class TouchGeometry {

    public static float angleBetween(float x1, float y1, float x2, float y2) {
        // Radians from the positive x axis in (-π, π]; with screen y pointing down, (0,0) to
        // (0,10) gives π/2.
        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    public static float distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The event must hold at least two pointers, as indexes 0 and 1 are read.
     */
    public static float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the caller's PointF instead of returning a new one.
     */
    public static void midpoint(float x1, float y1, float x2, float y2, PointF result) {
        result.x = (x1 + x2) / 2;
        result.y = (y1 + y2) / 2;
    }

    public static void midpointOfPointers(MotionEvent event, PointF result) {
        midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), result);
    }

    public static float angleBetweenPoints(PointF p1, PointF p2) {
        return angleBetween(p1.x, p1.y, p2.x, p2.y);
    }

}
