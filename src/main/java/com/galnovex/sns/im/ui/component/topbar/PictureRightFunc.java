/*
 * Right-hand text button on the picture wall that toggles selection mode. A tap flips the host
 * PictureWallActivity's select flag through onSelect, and reView redraws the label from that flag:
 * red cancel text while selecting, black picture-wall text otherwise. The host must be a
 * PictureWallActivity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.PictureWallActivity;

/**
 * 图片墙
 */
public class PictureRightFunc extends BaseTopTextViewFunc {

    public PictureRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.image_select_right_func;
    }

    @Override
    protected String getFuncText() {
        return super.getActivity().getString(R.string.picture_wall_right_txt);
    }


    @Override
    public View initFuncView(LayoutInflater inflater) {
        View view = super.initFuncView(inflater);
        // The starting colour matches the non-selecting state that reView draws.
        textView.setTextColor(ESNBaseApplication.getContext().getResources().getColor(R.color.black_text_color));
        return view;
    }

    /**
     * onSelect receives the negation of the current flag, so each tap toggles it; the label itself
     * is changed by reView, not here.
     */
    @Override
    public void onclick(View view) {
        ((PictureWallActivity) getActivity()).onSelect(!((PictureWallActivity) getActivity()).isSelect());
    }

    @Override
    public void reView() {
        boolean isSelect = ((PictureWallActivity) getActivity()).isSelect();
        textView.setTextColor(ESNBaseApplication.getContext().getResources()
                .getColor(isSelect ? R.color.red_text_color : R.color.black_text_color));
        textView.setText(isSelect ? super.getActivity().getString(R.string.cancel) : super.getActivity().getString(R.string.picture_wall_right_txt));
    }
}
