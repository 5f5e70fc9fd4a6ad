/*
 * Shows a short toast with msg from any thread by posting the work to the UI thread of act.
 */
package com.velrolor.auth.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil2 {
    // 提示消息
    public static void showToast(final Activity act, final String msg) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
            }
        });// 运行在UI线程中
    }
}
