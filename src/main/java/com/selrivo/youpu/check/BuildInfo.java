/*
 * Reads the build_revision string resource through the given context and returns it with
 * surrounding whitespace trimmed.
 */
package com.selrivo.youpu.check;

import android.content.Context;

import com.selrivo.youpu.R;

public class BuildInfo {

    private static String logTag = "UtlsTools";

    public static String getBuildRevision(Context mContext){
    	String revision = mContext.getResources().getString(
                R.string.build_revision);
        return revision.trim();
    }
}
