package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;

/**
 * The default left function of the top bar: the back arrow, which closes the screen.
 */
public class CommonBackTopBtnFunc extends BaseTopImageBtnFunc {

    public CommonBackTopBtnFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.topbar_back;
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
