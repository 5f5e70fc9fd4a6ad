// Stand-in for Apache Cordova: cookie handling of the system web view engine.
package org.apache.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

public class SystemCookieManager {
    private final WebView webView;
    private final CookieManager cookieManager;

    public SystemCookieManager(WebView webView) {
        this.webView = webView;
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    public void clearCookies() {
        cookieManager.removeAllCookies(null);
    }
}
