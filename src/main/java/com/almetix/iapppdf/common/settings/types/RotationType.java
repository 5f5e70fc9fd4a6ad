package com.almetix.iapppdf.common.settings.types;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation choices as ActivityInfo orientation values.
 */
public enum RotationType {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    private final int orientation;

    RotationType(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
