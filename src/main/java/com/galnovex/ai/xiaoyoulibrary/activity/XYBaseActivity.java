/*
 * Base class for the library's screens: it plays a slide-in-from-right transition on open and a
 * slide-out-to-right transition on finish, and offers a helper that colours the status bar.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

/**
 * @description：Activity基类
 */
public class XYBaseActivity extends Activity {

    public void setStatusBarColor(int color) {
        try {
            // Bar colours can only be set from API 21, so on older devices the call does nothing;
            // any exception is printed, not thrown.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // The navigation bar is set to black whatever colour is asked for.
                window.setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the enter animation applies to this activity's
        // opening.
        overridePendingTransition(ResourceIds.ChatAnims.xy_slide_in_from_right, ResourceIds.ChatAnims.xy_no_animation);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish to replace the exit transition; it runs on every finish,
        // including the controllers' back-row handlers.
        overridePendingTransition(ResourceIds.ChatAnims.xy_no_animation, ResourceIds.ChatAnims.xy_slide_out_to_right);
    }
}
