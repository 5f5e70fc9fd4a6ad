/*
 * Shows the web import instructions with part of the notice text colored, and lets the user leave
 * or open the QR scanner. All clicks go through one anti-fast-click listener that switches on the
 * view id.
 */
package com.selrivo.youpu.contacts.invite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.zxing.CaptureActivity;

/**
 * web邀请页面
 */
public class InviteWebImportActivity extends MFragmentActivity2 {
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    InviteWebImportActivity.this.finish();
                    break;
                case R.id.scan_login_btn:
                    // Starts the scanner without waiting for a result, so this page stays beneath
                    // it in the back stack.
                    Intent intent = new Intent(InviteWebImportActivity.this,
                            CaptureActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_web_import);
        View navBar = findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);
        TextView inviteWebNotify = (TextView) findViewById(R.id.invite_web_notify);
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.invite_web_notify));
        int color = getResources().getColor(R.color.color_btn_bg);
        // Colors characters 25 through 42 of the notice, since the span end is exclusive; the
        // string must be at least 43 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(color), 25, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteWebNotify.setText(style);
        findViewById(R.id.scan_login_btn).setOnClickListener(mAntiFastClickListener);
    }
}
