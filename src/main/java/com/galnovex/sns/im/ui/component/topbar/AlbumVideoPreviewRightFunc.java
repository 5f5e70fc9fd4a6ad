package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.AlbumVideoPreViewActivity;

/**
 * The video preview's confirm label. The host must be AlbumVideoPreViewActivity.
 */
public class AlbumVideoPreviewRightFunc extends BaseTopTextViewFunc {

    public AlbumVideoPreviewRightFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.album_video_preview_right_func;
    }

    @Override
    protected int getFuncTextRes() {
        return R.string.camera_edit_confrim;
    }

    @Override
    public void onclick(View view) {
        ((AlbumVideoPreViewActivity) getActivity()).onConfirm();
    }
}
