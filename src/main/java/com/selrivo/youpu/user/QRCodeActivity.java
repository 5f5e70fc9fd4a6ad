/*
 * Shows a QR code page by loading ESNConstants.PREFS_KEY_QR_CODE_URL into a WebView, with the nav
 * bar's left button going back.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * 描述:二维码
 */
public class QRCodeActivity extends MFragmentActivity2 {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr_code);

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        WebView webView = (WebView) findViewById(R.id.wv_qr_code);
        navBar.setOnClickListener(clickListener);
        webView.loadUrl(ESNConstants.PREFS_KEY_QR_CODE_URL);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Only nav_left_bt is handled here; any other id passes through the switch with no
            // effect.
            switch (v.getId()){
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };
}
