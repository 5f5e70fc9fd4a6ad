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
     * Back goes to c() while e() is above 1, else finishes the activity. The host must be a
     * SimpleTopbarActivity.
     */
    @Override
    public void onclick(View view) {
        SimpleTopbarActivity activity = (SimpleTopbarActivity) super.getActivity();
        if (activity.getSupportFragmentManager().e() > 1) {
            activity.getSupportFragmentManager().c();
        } else {
            super.getActivity().finish();
        }
    }
}
