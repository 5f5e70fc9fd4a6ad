/*
 * Maps a UMToggleButton's on/off state to a text field holding "true" or "false": dataBinding
 * switches the button using Boolean.valueOf of the value's string, and dataCollect stores
 * String.valueOf(isOn()) under the bound field.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMToggleButton;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMToggleButtonBinder extends UMBinder {

    public UMToggleButtonBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMToggleButton) {
            UMToggleButton textView = (UMToggleButton) control;
            // Boolean.valueOf is true only for "true" in any letter case, so every other string,
            // including "1" or "yes", passes false.
            textView.switch_(Boolean.valueOf(text));
        }
    }

    @Override
    public void dataCollect(String sender) {
        View control = getControl();
        if (control instanceof UMToggleButton) {
            getDataSource().setValue(getBindInfo().getBindField().toString(), String.valueOf(((UMToggleButton) control).isOn()));
        }
    }

}
