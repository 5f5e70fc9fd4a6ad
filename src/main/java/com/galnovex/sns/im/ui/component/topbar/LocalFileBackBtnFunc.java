package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.activity.LocalFileActivity;

public class LocalFileBackBtnFunc extends CommonBackTopBtnFunc {

    public LocalFileBackBtnFunc(Activity activity) {
        super(activity);
    }

    /**
     * The host must be a LocalFileActivity. Calls c() while e() is above 1, otherwise falls back
     * to the base back handling.
     */
    @Override
    public void onclick(View view) {
        LocalFileActivity activity = (LocalFileActivity) super.getActivity();
        if (activity.getSupportFragmentManager().e() > 1) {
            activity.getSupportFragmentManager().c();
        } else {
            super.onclick(view);
        }
    }
}
