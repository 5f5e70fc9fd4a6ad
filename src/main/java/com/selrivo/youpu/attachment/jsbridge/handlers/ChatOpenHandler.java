/*
 * Opens a native chat screen when the web page asks for one. It reads chat_mode, send_id and qzid
 * from the request's parameters object, refuses a chat with the current user, and then calls the
 * ContactsClickListenerUtil method chosen by the mode. Nothing is sent back through the callback
 * on any path.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.sns.im.util.JUMPHelper;

import org.json.JSONObject;

public class ChatOpenHandler extends JsBridgeHandler {

    public ChatOpenHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject parameters = data.optJSONObject("parameters");
        int chat_mode = parameters.optInt("chat_mode");
        String sendId = parameters.optString("send_id");
        int qzId = parameters.optInt("qzid");
        // A qzid that is zero, negative or absent (optInt gives 0) falls back to the current
        // user's qz id. Only the group-chat branch uses this value.
        if (qzId <= 0) {
            qzId = UserInfoManager.getInstance().getQzId();
        }
        // send_id is compared as an int with the current user's id. When they match, a toast is
        // shown and no chat screen opens.
        if(JUMPHelper.safeParseInt(sendId) == UserInfoManager.getInstance().getMuserId()){
            ToastUtil.showToast(fragment.getActivity(),fragment.getResources().getString(R.string.cannot_chat_self));
            return;
        }

        // Modes 0 and 1 pass send_id parsed to an int, while modes 2 and 3 pass it as the raw
        // string. Any other mode does nothing.
        switch (chat_mode){
            // 单聊
            case 0:
                ContactsClickListenerUtil.chatUser(fragment.getActivity(), JUMPHelper.safeParseInt(sendId));
                break;

            // 群聊
            case 1:
                ContactsClickListenerUtil.goQunzuChatWithQz(fragment.getActivity(), JUMPHelper.safeParseInt(sendId), qzId);
                break;
            // 讨论组
            case 2:
                ContactsClickListenerUtil.goIMDiscussionChat(fragment.getActivity(), sendId);
                break;
            // 公共号
            case 3:
                ContactsClickListenerUtil.goIMPubaccountChat(fragment.getActivity(), sendId);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
