/*
 * Turns a web page request into the native announcement detail screen. handle takes the
 * "parameters" object and passes it to the static opener, which reads the announcement and qz ids
 * and starts AnnounceDetail2Activity. The result and release hooks are empty.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.announce.AnnounceDetail2Activity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

public class AnnounceDetailHandler extends JsBridgeHandler {
    public AnnounceDetailHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        openAnnounceDetail(fragment, obj.optJSONObject("parameters"));
    }

    /**
     * Static, so it needs no handler instance. A missing announce_id becomes -1. A missing qz_id
     * falls back to the current user's value from UserInfoManager, and that value is passed on as
     * a string.
     */
    public static void openAnnounceDetail(WebBrowserFragment fragment, JSONObject obj) {
        int announceId = obj.optInt("announce_id", -1);
        int qzId = obj.optInt("qz_id", UserInfoManager.getInstance().getQzId());
        AnnounceDetail2Activity.start(fragment.getActivity(), announceId, String.valueOf(qzId));
    }
}
