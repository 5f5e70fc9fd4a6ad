package com.almetix.iapppdf.common.settings;

import android.graphics.Color;

import com.almetix.iapppdf.common.settings.types.ToastPosition;

/**
 * Application-wide viewer settings, one current instance for the process.
 */
public class AppSettings {
    private static final AppSettings current = new AppSettings();

    /** Page store of the PDF engine, in megabytes. */
    private int pdfStorageSize = 64;
    private ToastPosition pageNumberToastPosition = ToastPosition.LeftBottom;
    private ToastPosition zoomToastPosition = ToastPosition.Bottom;
    private boolean pageInTitle = false;
    private int selectTextColor = Color.argb(0x66, 0x2e, 0x9b, 0xff);

    public static AppSettings current() {
        return current;
    }

    public int getPdfStorageSize() {
        return pdfStorageSize;
    }

    public ToastPosition getPageNumberToastPosition() {
        return pageNumberToastPosition;
    }

    public ToastPosition getZoomToastPosition() {
        return zoomToastPosition;
    }

    public boolean isPageInTitle() {
        return pageInTitle;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public void setSelectTextColor(int color) {
        this.selectTextColor = color;
    }
}
