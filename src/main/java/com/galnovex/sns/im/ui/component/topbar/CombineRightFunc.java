/*
 * Top-bar image button for the combined-message page: it shows the share icon and, when tapped,
 * asks the hosting CombineMessageActivity to forward the message.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CombineMessageActivity;

/**
 * 合并消息页面右侧转发按钮
 */
public class CombineRightFunc extends BaseTopImageBtnFunc {

    public CombineRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.combine_right_func;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.im_web_share;
    }

    /**
     * The host must be a CombineMessageActivity, otherwise the cast throws.
     */
    @Override
    public void onclick(View view) {
        ((CombineMessageActivity) getActivity()).forwardMessage();
    }
}
