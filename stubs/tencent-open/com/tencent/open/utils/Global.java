// Stand-in for Tencent open SDK utils: the running application's package name.
package com.tencent.open.utils;

import android.content.Context;

public final class Global {
    private Global() {
    }

    public static String getPackageName() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? "" : app.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }
}
