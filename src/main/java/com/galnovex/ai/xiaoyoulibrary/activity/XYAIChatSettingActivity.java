/*
 * Shows the chat settings screen with a light status bar, inflates the settings layout, and hands
 * view wiring and clicks to an XYAIChatSettingController, which it releases on destroy.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class XYAIChatSettingActivity extends XYBaseActivity implements View.OnClickListener {

    private XYAIChatSettingController settingHelper;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#bbbbbb"));
        setContentView(ResourceIds.ChatLayouts.xy_chat_setting_layout);
        // Built after setContentView because start looks up the switches in this layout.
        settingHelper = new XYAIChatSettingController(this);
        settingHelper.start();
    }

    @Override
    public void onDestroy() {
        settingHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back row registers this activity as its click listener, so its clicks arrive here
        // and pass on to the controller.
        settingHelper.onClick(v);
    }
}
