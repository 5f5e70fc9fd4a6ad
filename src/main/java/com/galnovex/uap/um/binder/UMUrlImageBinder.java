/*
 * Sets a UMUrlImage's "src" property from the bound value's string form, so whatever the data
 * source holds is used as the image source; other controls are ignored, and dataCollect writes
 * nothing back.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.image.UMUrlImage;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.util.ImageLoader;

public class UMUrlImageBinder extends UMBinder {

    public ImageLoader imageLoader;

    public UMUrlImageBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMUrlImage && text != null) {
            UMUrlImage textView = (UMUrlImage) control;
            textView.setProperty("src",text);
        }
    }

    @Override
    public void dataCollect(String sender) {
    }

}
