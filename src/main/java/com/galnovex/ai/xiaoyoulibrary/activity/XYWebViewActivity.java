/*
 * Shows a web page or an HTML snippet passed in the launching intent, with a light status bar; an
 * XYWebViewController does the loading and handles back clicks, and is released on destroy.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class XYWebViewActivity extends XYBaseActivity implements View.OnClickListener {

    private XYWebViewController webViewHelper;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#bbbbbb"));
        setContentView(ResourceIds.ChatLayouts.xy_chat_webview_layout);
        // Built after setContentView because start looks up the web view, the title and the back
        // row straight away.
        webViewHelper = new XYWebViewController(this);
        webViewHelper.start();
    }

    @Override
    public void onDestroy() {
        webViewHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        webViewHelper.onClick(v);
    }
}
