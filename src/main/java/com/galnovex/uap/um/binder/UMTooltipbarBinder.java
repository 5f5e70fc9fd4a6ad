/*
 * Pushes the bound value's toString() text into a UMTooltipbar through setFromSource; other
 * control types are ignored, and dataCollect writes nothing back, so this binding runs one way
 * only.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMTooltipbar;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMTooltipbarBinder extends UMBinder {

    public UMTooltipbarBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMTooltipbar) {
            UMTooltipbar tool = (UMTooltipbar) control;
            tool.setFromSource(text);
        }
    }

    @Override
    public void dataCollect(String sender) {

    }

}
