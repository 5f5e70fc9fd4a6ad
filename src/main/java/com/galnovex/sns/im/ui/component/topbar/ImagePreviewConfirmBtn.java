/*
 * Confirm text button for the camera edit screen: it builds the base text view, gives it a green
 * button background, and on a tap calls onConfirm on the hosting CameraEditActivity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CameraEditActivity;

/**
 * 图片确定按钮
 */
public class ImagePreviewConfirmBtn extends BaseTopTextViewFunc {

    public ImagePreviewConfirmBtn(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.image_preview_confirm;
    }

    @Override
    protected int getFuncTextRes() {
        return R.string.camera_edit_confrim;
    }

    @Override
    public View initFuncView(LayoutInflater inflater) {
        View view = super.initFuncView(inflater);
        // The background is set after super.initFuncView, which builds the text view that
        // getTextView returns.
        getTextView().setBackgroundResource(R.drawable.common_btn_green);
        return view;
    }

    @Override
    public void onclick(View view) {
        ((CameraEditActivity) getActivity()).onConfirm();
    }
}
