/*
 * Feeds the bound value's string form to a UMWheelPicker through dataFromSrc, and skips the call
 * when Common.isEmpty reports the string empty, so the picker keeps its current data; dataCollect
 * writes nothing back.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMWheelPicker;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMWheelPickerBinder extends UMBinder {

    public UMWheelPickerBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMWheelPicker) {
            UMWheelPicker wp = (UMWheelPicker) control;
            if (!Common.isEmpty(text))
                wp.dataFromSrc(text);
        }
    }

    @Override
    public void dataCollect(String sender) {
    }
}
