/*
 * Shows the first-time sign guide and records in preferences that it has been opened. Its start
 * button replaces the guide with SignActivity, and the help entry opens the sign help page.
 */
package com.selrivo.youpu.app.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.Util;

/**
 * 描述：第一次使用提供编写签到引导页
 *
 */
public class SignGuideActivity extends MFragmentActivity2 {


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_sign_guide);
        // The flag is stored on every open, not only the first; moving on to signing waits for the
        // start button.
        SharedPreferencesUtil.saveBoolean(this, "sp_first_in_sign", true);
        findViewById(R.id.btn_start_sign).setOnClickListener(clickListener);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // One intent is shared by the cases that start an activity, and each case sets its own
            // target with setClass.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;

                case R.id.nav_tv:
                    intent.setClass(SignGuideActivity.this, WebBrowserActivity.class);
                    intent.putExtra("url", ESNConstants.SIGN_HTLP_HTML);
                    intent.putExtra("nav_title", getString(R.string.app_sign));
                    intent.putExtra("extra_nav_hidden_right", true);
                    intent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_sign_bg));
                    startActivity(intent);
                    break;
                case R.id.btn_start_sign:
                    // finish is called first so the guide leaves the back stack, and back from
                    // SignActivity does not return here.
                    finish();
                    intent.setClass(SignGuideActivity.this, SignActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
