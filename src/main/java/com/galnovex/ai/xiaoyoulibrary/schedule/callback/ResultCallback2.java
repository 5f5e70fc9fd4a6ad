/*
 * Callback interface that hands its implementer a JSON result together with a Callback2 action.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule.callback;

import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;

import org.json.JSONObject;

public interface ResultCallback2 {
    //回调
    public void onCallback(JSONObject jsonObject, Callback2 action);
}
