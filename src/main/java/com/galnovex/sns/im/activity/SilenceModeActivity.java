/*
 * Shows the silence-mode page, whose one button asks DeliverHandler to turn silence mode off. Only
 * on success does it send the silence-init notification and close the page; on error nothing
 * happens and the page stays open.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.deliver.DeliverHandler;
import com.galnovex.sns.im.ui.component.topbar.SilenceModeLeftFunc;

/**
 * 静默模式页面
 */
public class SilenceModeActivity extends SimpleTopbarActivity implements View.OnClickListener {

    private View exitSilenceBtn;

    /**
     * Starts the page from any Context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent it = new Intent(context, SilenceModeActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_silence_mode);

        exitSilenceBtn = findViewById(R.id.exit_silence_mode_btn);

        exitSilenceBtn.setOnClickListener(this);
    }

    @Override
    protected Class<?> getTopbarLeftFunc() {
        return SilenceModeLeftFunc.class;
    }

    @Override
    protected Object getTopbarTitle() {
        // The title uses the app_name string from the scan module's resources, not this module's.
        return getString(com.galnovex.chaoke.esn.scan.R.string.app_name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_silence_mode_btn) {
            DeliverHandler.getInstance().setSilenceMode(false, new YYIMCallBack() {
                @Override
                public void onSuccess(Object object) {
                    // Observers are told about the change before the page closes.
                    YYIMDBNotifier.getInstance().notifySilenceInit();
                    finish();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                // Errors are ignored, so the user stays in silence mode and can tap again.
                @Override
                public void onError(int code, String errorMsg) {

                }
            });
        }
    }
}
