package com.galnovex.chaoke.base.esn.attachment;

/**
 * A message that the page sent through the JS bridge: its data (a JSONObject for an object, else
 * the plain value) and the callback that answers the page.
 */
public class WVJBObject {

    private final Object object;
    private final WVJBWebViewClient.WVJBResponseCallback callback;

    public WVJBObject(Object object, WVJBWebViewClient.WVJBResponseCallback callback) {
        this.object = object;
        this.callback = callback;
    }

    public Object getObject() {
        return object;
    }

    public WVJBWebViewClient.WVJBResponseCallback getCallback() {
        return callback;
    }
}
