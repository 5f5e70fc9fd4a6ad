/*
 * Opens a member's profile screen from a web page request. handle reads "member_id" and
 * openUserInfo builds the intent. UserInfoActivity.startIfAllowed then decides whether to launch
 * it. No reply goes to the page.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

public class UserInfoHandler2 extends JsBridgeHandler {
    public UserInfoHandler2(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        JSONObject p = obj.optJSONObject("parameters");
        // A missing member_id becomes 0 and is still passed on.
        int memberId = p.optInt("member_id");
        openUserInfo(fragment, memberId);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    private void openUserInfo(WebBrowserFragment fragment, int memberId) {
        Intent intent = new Intent(fragment.getActivity(), UserInfoActivity.class);
        intent.putExtra("member_id", memberId);
        // The prepared intent goes through startIfAllowed rather than startActivity, so the launch
        // can be declined there.
        UserInfoActivity.startIfAllowed(fragment.getActivity(), intent);
    }

}
