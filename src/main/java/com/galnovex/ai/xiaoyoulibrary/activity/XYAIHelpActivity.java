/*
 * Shows the help screen with the same dark status bar colour as the chat screen, inflates the help
 * layout, and passes clicks and teardown to an XYAIHelpController.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class XYAIHelpActivity extends XYBaseActivity implements View.OnClickListener {

    private XYAIHelpController helpHelper;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#424753"));
        setContentView(ResourceIds.ChatLayouts.xy_chat_help_layout);
        // The controller looks up the back row in this layout, so it is built only after
        // setContentView.
        helpHelper = new XYAIHelpController(this);
        helpHelper.start();
    }

    @Override
    public void onDestroy() {
        helpHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        helpHelper.onClick(v);
    }
}
