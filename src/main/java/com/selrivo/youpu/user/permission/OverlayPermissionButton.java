/*
 * Sets up a button that sends the user to the system overlay-permission screen. If the app can
 * already draw floating windows, the button shows "already open" and is disabled. Otherwise it is
 * enabled, and a click opens the settings page and closes the hosting activity.
 */
package com.selrivo.youpu.user.permission;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.FloatWindowPermissionUtil;

public class OverlayPermissionButton {
    public void bindButton(Activity activity, Button button) {
        if (FloatWindowPermissionUtil.hasPermission(YouPuApplication.getContext())) {
            applyButtonState(activity, button, false);
        } else {
            applyButtonState(activity, button, true);
        }
    }

    /**
     * The flag is true when permission is missing, which is the only case that gets a click
     * listener.
     */
    private void applyButtonState(final Activity activity, Button button, boolean enable) {
        if (!enable) {
            button.setText(R.string.already_open);
            button.setEnabled(false);
        } else {
            button.setText(R.string.go_to_settings);
            button.setEnabled(true);
            button.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    SettingsCompat.manageDrawOverlays(YouPuApplication.getContext());
                    // Finishing here means the user returns from settings to the screen below, not
                    // to this one.
                    activity.finish();
                }
            });
        }
    }
}
