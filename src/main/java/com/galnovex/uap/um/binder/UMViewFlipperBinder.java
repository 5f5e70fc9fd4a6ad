/*
 * Binder for UMViewFlipperNoDot that also declares IBinder; neither binding direction here changes
 * the control or the data source.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMViewFlipperNoDot;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMViewFlipperBinder extends UMBinder implements IBinder {

    public UMViewFlipperBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        if (control instanceof UMViewFlipperNoDot) {
        }
    }

    @Override
    public void dataCollect(String sender) {
    }

}
