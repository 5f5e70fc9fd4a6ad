/*
 * Back button that pops the support fragment back stack while it holds more than one entry and
 * otherwise finishes the activity, needing only a BaseActivity host rather than the parent's
 * SimpleTopbarActivity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.base.BaseActivity;

public class NetMeetingLeftBtnFunc extends CloudDiskBackBtnFunc {

    public NetMeetingLeftBtnFunc(Activity activity) {
        super(activity);
    }

    @Override
    public void onclick(View view) {
        BaseActivity activity = (BaseActivity) super.getActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

}
