/*
 * Popup offering camera, album and cancel, with all three views sharing the listener the caller
 * supplies. That listener must switch on view id. Cancel has no dismiss of its own, so the
 * listener must close the popup.
 */
package com.ralnebex.redpacketui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

public class ChooseVerifyPopup extends PopupWindow {

    @SuppressLint("InflateParams")
    public ChooseVerifyPopup(Context context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.rp_choose_verify_popup_layout, null);

        TextView tv_choose_camera = (TextView) popupView.findViewById(R.id.tv_choose_camera);
        TextView tv_choose_album = (TextView) popupView.findViewById(R.id.tv_choose_album);
        TextView tv_choose_cancel = (TextView) popupView.findViewById(R.id.tv_choose_cancel);
        tv_choose_camera.setOnClickListener(listener);
        tv_choose_album.setOnClickListener(listener);
        tv_choose_cancel.setOnClickListener(listener);

        setContentView(popupView);
        // This popup matches the parent's width, unlike the record popup, which wraps its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With focus set, this nearly transparent background lets a tap outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(0x0BFFFFFF));
    }
}
