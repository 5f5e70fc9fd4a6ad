package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.activity.SimpleTopbarActivity;

/**
 * 能返回文件夹的后退按钮
 */
public class CloudDiskBackBtnFunc extends CommonBackTopBtnFunc {

    public CloudDiskBackBtnFunc(Activity activity) {
        super(activity);
    }

    /**
     * Back pops the back stack while it holds more than one entry, else finishes the activity. The host must be a
     * SimpleTopbarActivity.
     */
    @Override
    public void onclick(View view) {
        SimpleTopbarActivity activity = (SimpleTopbarActivity) super.getActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            super.getActivity().finish();
        }
    }
}
