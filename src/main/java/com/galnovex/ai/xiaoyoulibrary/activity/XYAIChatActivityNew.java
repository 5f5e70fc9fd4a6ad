/*
 * Hosts the AI chat screen by handing its work to an XYAIChatPresenter built in onCreate, then
 * forwarding lifecycle, click, back and activity-result events to that presenter. On creation it
 * also fetches the speech callback from the SpeechManager singleton, and calls that callback's
 * onStart at creation and its onStop at destruction. A static PluginHost, set from outside through
 * setActivityResultListener, gets each activity result before the superclass does.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageAdapter;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.ai.xiaoyoulibrary.speech.callback.SpeechEventListener;
import com.galnovex.ai.xiaoyoulibrary.speech.SpeechManager;

public class XYAIChatActivityNew extends XYBaseActivity implements View.OnClickListener {

    private XYAIChatPresenter chatPresenter;
    /**
     * Captured once in onCreate; it may be null when SpeechManager holds no callback, so both uses
     * check for null first.
     */
    private SpeechEventListener speechManager;
    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them; while
     * it is null, results go only to the superclass.
     */
    public static PluginHost activityResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#424753"));
        setContentView(ResourceIds.ChatLayouts.xy_chat_ai_layout);

        // The speech callback starts before the presenter is built, so its onStart fires ahead of
        // any presenter setup.
        speechManager = SpeechManager.getInstance().getCallback();
        if (speechManager != null) {
            speechManager.onStart();
        }
        // The presenter must exist before onStart and onResume run, since they call it without a
        // null check; building it here in onCreate guarantees that order.
        chatPresenter = new XYAIChatPresenter(this);
        chatPresenter.init();
    }

    public void sendMessage(String text) {
        chatPresenter.sendMessage(text);
    }

    @Override
    protected void onResume() {
        chatPresenter.startWakeup();
        super.onResume();
    }

    @Override
    protected void onPause() {
        chatPresenter.stopVoice();
        super.onPause();
    }

    @Override
    protected void onStart() {
        chatPresenter.requestLocation();
        super.onStart();
    }

    @Override
    protected void onStop() {
        chatPresenter.onResume();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse of onCreate's order: the presenter is unregistered first,
        // then the speech callback is stopped.
        chatPresenter.unregister();
        if (speechManager != null) {
            speechManager.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        chatPresenter.onViewClick(v);
    }

    /**
     * Gives other code the presenter's adapter, which holds this screen's message list.
     */
    public ChatMessageAdapter getChatSession() {
        return chatPresenter.getAdapter();
    }

    public static void setActivityResultListener(PluginHost listener) {
        XYAIChatActivityNew.activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets the presenter end its current task before the default back handling closes the
        // activity.
        chatPresenter.endIntelligentTask();
        super.onBackPressed();
    }
}
