/*
 * Contract for a card-style plugin. It exposes its view and renders bound JSON input, reporting
 * user actions through a result callback.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;

import org.json.JSONObject;

/**
 * UI显示为一个卡片样式的插件需要实现的接口
 */
public interface Card {
    
    /**
     * 此卡片对应的View
     */
    View getView();
    
    void bind(JSONObject input, ResultCallback2 cb);
}
