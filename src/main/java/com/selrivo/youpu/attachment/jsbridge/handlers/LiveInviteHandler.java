/*
 * Opens ShareActivity with a "liveMessage" entity built from the page's title, content, meetingId
 * and appId, so the user can pick where the invite goes. The current user's qz id from
 * UserInfoManager is attached. The activity is started for a result with request code 4, but this
 * handler's onActivityResult ignores the answer and no callback is sent.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;

import org.json.JSONObject;

/**
 * 打开分享界面，准备分享直播消息
 */
public class LiveInviteHandler extends JsBridgeHandler {
    public LiveInviteHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        JSONObject parameters = json.optJSONObject("parameters");
        Intent intent = new Intent(host.getActivity(), ShareActivity.class);
        Bundle bundle = new Bundle();
        YYAppBusinessEntity jsBridgeLiveEntity = new YYAppBusinessEntity();
        jsBridgeLiveEntity.setContent(parameters.optString("content"));
        jsBridgeLiveEntity.setTitle(parameters.optString("title"));
        jsBridgeLiveEntity.setExtend_type("liveMessage");
        // The qz id comes from the logged-in user, not from the page parameters.
        jsBridgeLiveEntity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
        jsBridgeLiveEntity.setFrom_id(parameters.optString("meetingId"));
        // appId is read as an int and turned back into a string, so a missing or non-numeric appId
        // becomes "0".
        jsBridgeLiveEntity.setFrom_type(String.valueOf(parameters.optInt("appId")));
        bundle.putSerializable("LIVE_ENTITY_MARK", jsBridgeLiveEntity);
        bundle.putString("LIVE_NAME_MARK",host.getString(R.string.invite));
        bundle.putInt("SHARE_MARK", 6);
        intent.putExtras(bundle);
        // Request code 4 returns to the host fragment. This handler's empty onActivityResult does
        // nothing with it.
        host.startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
	public void execute2(){}
}
