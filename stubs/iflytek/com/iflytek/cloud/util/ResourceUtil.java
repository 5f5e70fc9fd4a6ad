// Stand-in for iFlytek speech SDK: names a resource file for the engines.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE { assets, res, path }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        switch (type) {
            case assets:
                return "file:///android_asset/" + path;
            default:
                return path;
        }
    }
}
