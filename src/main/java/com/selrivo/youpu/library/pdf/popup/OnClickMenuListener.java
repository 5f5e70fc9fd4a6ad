package com.selrivo.youpu.library.pdf.popup;

import android.view.View;

import com.galnovex.chaoke.base.esn.view.popup.EasyPopup;

/**
 * A click on an item of a PDF reader menu popup; the popup is handed on so the listener can close it.
 */
public interface OnClickMenuListener {
    void onClickMenu(View v, EasyPopup popup);
}
