package com.selrivo.wps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WPS open options, kept in the app's preferences between opens.
 */
public class PreferenceStore {
    private static final String NAME = "wps_settings";
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    public float get(String key, float def) {
        return prefs.getFloat(key, def);
    }
}
