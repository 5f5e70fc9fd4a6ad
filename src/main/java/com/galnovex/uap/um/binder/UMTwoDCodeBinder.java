/*
 * Binds a UMTwoDCodeBtn in one direction, from control to data: dataBinding does nothing, and
 * dataCollect stores the button's getCode() result under the bound field when the control is a
 * UMTwoDCodeBtn.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMTwoDCodeBtn;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMTwoDCodeBinder extends UMBinder {

    public UMTwoDCodeBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
    }

    @Override
    public void dataCollect(String sender) {
        View control = getControl();
        if (control instanceof UMTwoDCodeBtn) {
            getDataSource().setValue(getBindInfo().getBindField().toString(), ((UMTwoDCodeBtn) control).getCode());
        }
    }

}
