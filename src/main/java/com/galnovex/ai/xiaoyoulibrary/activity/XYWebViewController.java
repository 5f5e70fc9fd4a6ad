/*
 * Loads the "url" extra of the launching intent into the screen's WebView. A value that starts
 * with "<" and ends with ">" is treated as inline HTML and shown under a fixed title. Any other
 * value is loaded as a URL: the page title is copied into the title view and link clicks are
 * intercepted. Links that are not http or https go to the system as view intents, and certificate
 * errors cancel the load.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class XYWebViewController {

    private final XYWebViewActivity activity;
    private WebView webView;
    private RelativeLayout backLayout;
    private TextView titleView;

    public XYWebViewController(XYWebViewActivity activity) {
        this.activity = activity;
    }

    public void start() {
        initViews();
    }


    private void initViews() {
        webView = (WebView) activity.findViewById(ResourceIds.ChatIds.web_view);
        titleView = (TextView) activity.findViewById(ResourceIds.ChatIds.wb_title);
        backLayout = (RelativeLayout) activity.findViewById(ResourceIds.ChatIds.rl_back);
        backLayout.setOnClickListener(activity); //监听返回按钮
        // Runs after the title and back views are found, since configureWebView writes to the
        // title view.
        configureWebView(webView);
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // DOM storage and JavaScript are turned on before any content loads, so both apply to the
        // first page.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        String url = activity.getIntent().getStringExtra("url");
        if (url.startsWith("<") && url.endsWith(">")) {
            //html
            loadHtml(url);
            // This branch sets no WebViewClient or WebChromeClient, so the title stays fixed and
            // link clicks get the WebView's default handling.
            titleView.setText("小友回答");
        }else {
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    titleView.setText(title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning false for a null URL leaves the WebView to handle it itself.
                    if (url == null) {
                        return false;
                    }

                    try {
                        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            activity.startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        // no app can handle the link; ignore it
                    }

                    // Every non-null URL returns true, whichever branch ran or whether it threw,
                    // so the WebView never navigates on its own here.
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops the load of the page that raised the certificate error.
                    handler.cancel();
                }
            });
        }
    }

    private void loadHtml(String preUrl) {
        // With a null base URL, relative links in the snippet have nothing to resolve against; the
        // string is loaded as HTML in UTF-8.
        webView.loadDataWithBaseURL(null, preUrl, "text/html", "utf-8", null);
    }

    public void onClick(View view) {
        if (view.getId() == ResourceIds.ChatIds.rl_back) {
            activity.finish();
        }
    }

    public void release() {

    }

}
