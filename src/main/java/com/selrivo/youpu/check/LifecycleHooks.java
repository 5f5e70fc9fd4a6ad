/*
 * Static lifecycle entry points; every method body is empty, so calling any of them has no effect.
 */
package com.selrivo.youpu.check;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * APP生命周期调用跟踪类
 */
public class LifecycleHooks {

    public static void onAppInit() {
    }

    public static void onAppCreate(Application application) {
    }

    public static void onAttach(Context base) {
    }


    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void beforeLoginCheck(Activity activity) {
    }

    public static void afterViewsInit(Activity activity) {
    }
}
