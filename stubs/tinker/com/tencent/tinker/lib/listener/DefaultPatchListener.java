// Stand-in for Tencent Tinker: accepts a received patch file when it exists.
package com.tencent.tinker.lib.listener;

import android.content.Context;

import java.io.File;

public class DefaultPatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    public boolean onPatchReceived(String path) {
        return path != null && new File(path).isFile();
    }
}
