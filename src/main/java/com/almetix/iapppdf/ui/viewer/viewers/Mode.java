package com.almetix.iapppdf.ui.viewer.viewers;

/**
 * What the viewer is doing with touches.
 */
public enum Mode {
    Viewing
}
