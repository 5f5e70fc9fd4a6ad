package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.activity.LocalFileActivity;

public class LocalFileBackBtnFunc extends CommonBackTopBtnFunc {

    public LocalFileBackBtnFunc(Activity activity) {
        super(activity);
    }

    /**
     * The host must be a LocalFileActivity. Pops the back stack while it holds more than one entry, otherwise falls back
     * to the base back handling.
     */
    @Override
    public void onclick(View view) {
        LocalFileActivity activity = (LocalFileActivity) super.getActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            super.onclick(view);
        }
    }
}
