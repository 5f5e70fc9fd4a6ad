/*
 * Share icon for the web page top bar; a tap calls showShareDialog on the hosting WebActivity, so
 * it must only be attached to a WebActivity or the cast fails.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.WebActivity;

/**
 * Web页面右侧分享按钮
 */
public class WebRightFunc extends BaseTopImageBtnFunc {

    public WebRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.web_right_func;
    }

    @Override
    public int getFuncIcon() {

        return R.drawable.im_web_share;
    }

    @Override
    public void onclick(View view) {
        ((WebActivity)getActivity()).showShareDialog();
    }
}
