/*
 * Back button for a FragmentActivity host: a tap pops the support fragment back stack while it
 * holds more than one entry, and otherwise hands off to the back handling in CommonBackTopBtnFunc.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class FragmentActivityBackBtnFunc extends CommonBackTopBtnFunc {

    public FragmentActivityBackBtnFunc(Activity activity) {
        super(activity);
    }

    @Override
    public void onclick(View view) {
        FragmentActivity activity = (FragmentActivity) super.getActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            super.onclick(view);
        }
    }
}
