/*
 * Opens the AI chat screen after switching intelligent chat on. When that screen returns RESULT_OK
 * with request code 1, intelligent chat is switched off again and messages under
 * xiaoyou_ai_bot_pre get state 2. handle does nothing further until setIntelligentAble reports
 * success. The chat screen is then started from the activity with xiaoyou_params from the request.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;

import org.json.JSONObject;

public class XiaoyouAiChatHandler extends JsBridgeHandler {

    public XiaoyouAiChatHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used in handle. A cancelled return or any other code
        // leaves intelligent chat on.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            YYIMChatManager.getInstance().setIntelligentAble(false, new YYIMSimpleCallBack<>());
            YYIMChatManager.getInstance().batchUpdateMessageState("xiaoyou_ai_bot_pre", 2);
        }
    }

    @Override
    public void execute2() {
    }

    /**
     * 开启智能聊天后，用 parameters.xiaoyou_params 打开小友聊天界面
     */
    @Override
    public void handle(WebBrowserFragment fragment, final JSONObject params) {
        // The chat screen opens only inside onSuccess, so it waits for the enable call to report
        // success.
        YYIMChatManager.getInstance().setIntelligentAble(true, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {

                JSONObject parameters = params.optJSONObject("parameters");

                // A missing xiaoyou_params is passed to the chat screen as an empty string.
                String xiaoyou_params = parameters.optString("xiaoyou_params");

                Intent intent = new Intent(fragment.getActivity(), XYAIChatActivityNew.class);
                intent.putExtra("xiaoyou_params",xiaoyou_params);
                fragment.getActivity().startActivityForResult(intent, 1);
            }
        });

    }
}
