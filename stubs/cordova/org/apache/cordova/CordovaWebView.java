// Stand-in for Apache Cordova: the web view that hosts the pages and receives plugin results.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebView {
    View getView();

    void loadUrl(String url);

    void sendPluginResult(PluginResult result, String callbackId);
}
