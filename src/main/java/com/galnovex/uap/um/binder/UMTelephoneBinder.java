/*
 * Shows the bound value as a phone number by passing its toString() text to a UMTelephone
 * control's setPhoneNum; other control types are ignored, and dataCollect writes nothing back.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMTelephone;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMTelephoneBinder extends UMBinder {

    public UMTelephoneBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMTelephone) {
            UMTelephone textView = (UMTelephone) control;
            textView.setPhoneNum(text);
        }
    }

    @Override
    public void dataCollect(String sender) {
    }

}
