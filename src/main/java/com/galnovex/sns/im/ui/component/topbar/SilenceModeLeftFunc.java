/*
 * Left return button for the silence mode page; it shows the return icon, and a tap simply
 * finishes the host activity with no fragment back-stack handling.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;

public class SilenceModeLeftFunc extends BaseTopImageBtnFunc {

    public SilenceModeLeftFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.silence_mode_left_func;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.ckp_ic_return;
    }

    @Override
    public void onclick(View view) {
        getActivity().finish();
    }

}
