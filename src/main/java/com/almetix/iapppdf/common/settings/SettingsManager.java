package com.almetix.iapppdf.common.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.common.settings.types.RotationType;
import com.almetix.iapppdf.core.PageIndex;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;

/**
 * Keeps each document's BookSettings in the "book_settings" preferences, keyed by file name, and
 * applies a book's rotation to the viewer.
 */
public class SettingsManager {
    private static final String PREFS = "book_settings";

    private static SharedPreferences prefs() {
        Context c = AbstractActionActivity.context;
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored settings of fileName, or fresh ones. */
    public static BookSettings getBookSettings(String fileName) {
        BookSettings bs = new BookSettings(fileName);
        SharedPreferences p = prefs();
        if (p == null || fileName == null || !p.contains(fileName + ".page")) {
            return bs;
        }
        int page = p.getInt(fileName + ".page", 0);
        bs.currentPage = new PageIndex(page, page);
        bs.zoom = p.getFloat(fileName + ".zoom", 1.0f);
        bs.pageAlign = PageAlign.valueOf(p.getString(fileName + ".align", PageAlign.WIDTH.name()));
        bs.rotation = BookRotationType.valueOf(p.getString(fileName + ".rotation", BookRotationType.UNSPECIFIED.name()));
        bs.offsetX = p.getFloat(fileName + ".offsetX", 0);
        bs.offsetY = p.getFloat(fileName + ".offsetY", 0);
        return bs;
    }

    public static void storeBookSettings(BookSettings bs) {
        SharedPreferences p = prefs();
        if (p == null || bs == null || bs.fileName == null) {
            return;
        }
        p.edit().putInt(bs.fileName + ".page", bs.currentPage.docIndex)
                .putFloat(bs.fileName + ".zoom", bs.zoom)
                .putString(bs.fileName + ".align", bs.pageAlign.name())
                .putString(bs.fileName + ".rotation", bs.rotation.name())
                .putFloat(bs.fileName + ".offsetX", bs.offsetX)
                .putFloat(bs.fileName + ".offsetY", bs.offsetY)
                .apply();
    }

    public static void deleteAllBookSettings() {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().clear().apply();
        }
    }

    /** Stores the rotation and turns the viewer to it (UNSPECIFIED follows the sensor again). */
    public static void setBookRotation(BookSettings bs, BookRotationType rotation) {
        bs.rotation = rotation;
        storeBookSettings(bs);
        Context c = AbstractActionActivity.context;
        if (c instanceof Activity) {
            ((Activity) c).setRequestedOrientation(rotation.getOrientation(RotationType.UNSPECIFIED));
        }
    }
}
