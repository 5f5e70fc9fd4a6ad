/*
 * Maps a book's rotation lock to a RotationType orientation value, with UNSPECIFIED deferring to a
 * default that the caller supplies.
 */
package com.almetix.iapppdf.common.settings.types;

public enum BookRotationType {
    UNSPECIFIED(null),// 没有指定
    LANDSCAPE(RotationType.SENSOR_LANDSCAPE),// 横屏锁定
    PORTRAIT(RotationType.SENSOR_PORTRAIT);// 竖屏锁定

    final private RotationType orientation;

    BookRotationType(RotationType orientation) {
        this.orientation = orientation;
    }

    /**
     * For UNSPECIFIED the default is used, so myDefault must be non-null there.
     */
    public int getOrientation(RotationType myDefault) {
        return orientation != null ? orientation.getOrientation() : myDefault.getOrientation();
    }
}
