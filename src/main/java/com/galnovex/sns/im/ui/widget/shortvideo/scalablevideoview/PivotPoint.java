/*
 * Nine anchor positions pairing left, center or right with top, center or bottom.
 */
package com.galnovex.sns.im.ui.widget.shortvideo.scalablevideoview;

public enum PivotPoint {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM;
}
