/*
 * Popup offering two choices, sent and received, both wired to the single listener the caller
 * supplies. That listener must tell the two apart by view id. The popup wraps its content in both
 * directions and takes focus.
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

public class ChooseRecordPopup extends PopupWindow {

    @SuppressLint("InflateParams")
    public ChooseRecordPopup(Context context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.rp_choose_record_popup_layout, null);

        TextView tv_choose_send = (TextView) popupView.findViewById(R.id.tv_choose_send);
        TextView tv_choose_received = (TextView) popupView.findViewById(R.id.tv_choose_received);
        tv_choose_send.setOnClickListener(listener);
        tv_choose_received.setOnClickListener(listener);

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background is set together with focusable so that taps outside dismiss the popup. Its
        // alpha of 0x0B makes the white nearly transparent.
        setBackgroundDrawable(new ColorDrawable(0x0BFFFFFF));
    }
}
