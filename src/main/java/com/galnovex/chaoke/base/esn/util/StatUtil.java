/*
 * Statistics hooks for login, activity and fragment lifecycle events. Every method body is empty,
 * so calls have no effect and any argument, even null, is accepted.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatUtil {
    public static void onLogin(Context context) {
    }

    public static void onStart(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onResume(Fragment fragment) {
    }
}
