/*
 * Plain bitmap and 2D geometry helpers: uniform scaling, point distance, an angle from two deltas,
 * and a radius hit test with extra tolerance.
 */
package com.selrivo.youpu.check;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class GeometryUtils {
    /**
     * Returns a new filtered bitmap scaled equally on both axes; a 200×100 bitmap at scale 0.5
     * gives 100×50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );
        return scaledBitmap;
    }

    public static double distance(
            double toX,
            double toY,
            double fromX,
            double fromY
    ) {
        // Euclidean distance: from (0,0) to (3,4) it returns 5.
        return Math.sqrt(
                Math.abs(toX - fromX) * Math.abs(toX - fromX) +
                        Math.abs(toY - fromY) * Math.abs(toY - fromY)
        );
    }

    public static double angleDegrees(
            double deltaAltitude,
            double deltaDistance
    ) {
        // atan2 keeps the quadrant, so the result runs from -180 to 180 degrees; deltas 1 and 1
        // give 45.
        return Math.toDegrees(
                Math.atan2(
                        deltaAltitude,
                        deltaDistance
                )
        );
    }

    /**
     * A radius of 10 with points 45 apart returns true, but at 50 apart it returns false, since
     * the limit is 10 plus the 40 tolerance.
     */
    public static boolean withinRadius(
            float x1,
            float y1,
            float radius,
            float x2,
            float y2
    ) {
        // 半径外留 40 的容差
        return Math.sqrt(
                (x1 - x2) * (x1 - x2)
                        +
                        (y1 - y2) * (y1 - y2)
        ) < 40.0F + radius;
    }
}
