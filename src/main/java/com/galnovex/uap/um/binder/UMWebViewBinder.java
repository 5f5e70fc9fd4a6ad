/*
 * Loads the bound value into a UMWebView as a URL, and does nothing when no control is attached or
 * the control is not a UMWebView; dataCollect writes nothing back.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.core.IUMContextAccessor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UMWebViewBinder extends UMBinder {

    public UMWebViewBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        if (control != null) {
            Object object = getValue();
            String text = object.toString();
            if (control instanceof UMWebView) {
                UMWebView textView = (UMWebView) control;
                String url = text;
                if(text.startsWith("http")){
                    try {
                        url = URLDecoder.decode(text, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                textView.loadUrl(url);
            }
        }
    }

    @Override
    public void dataCollect(String sender) {
    }

}
