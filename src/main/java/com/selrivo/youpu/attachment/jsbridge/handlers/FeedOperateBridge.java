/*
 * Opens FeedOperateActivity for a page and relays its answer. handle pulls rName, title and qz_id
 * from the nested "parameters" object, stores the fragment in host and starts the activity with
 * request code 33. onActivityResult hands the returned "content" string straight to the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.sns.im.util.JUMPHelper;

import org.json.JSONObject;

public class FeedOperateBridge extends JsBridgeHandler {

    /**
     * Set by handle and read by openFeedOperate, so handle must run before any launch.
     */
    private WebBrowserFragment host;

    public FeedOperateBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        this.host = helper;
        JSONObject jso = parameters.optJSONObject("parameters");
        String rName = jso.optString("rName");
        String title = jso.optString("title");
        String qz_id = jso.optString("qz_id");
        openFeedOperate(qz_id, rName, title);
    }

    private void openFeedOperate(String qz_id, String rName, String title) {
        Intent intent = new Intent(host.getActivity(), FeedOperateActivity.class);
        intent.putExtra("KEY_VIEW_MODE", 19);
        intent.putExtra("rname", rName);
        intent.putExtra("extra_nav_title", title);
        // qz_id arrives as text and goes through JUMPHelper.safeParseInt before being stored as an
        // int extra.
        intent.putExtra("crossSpaceId", JUMPHelper.safeParseInt(qz_id));
        host.startActivityForResult(intent, 33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 33) {
            // A missing result intent still produces a callback, with null as its argument.
            String jsonResult = data != null ? data.getStringExtra("content") : null;
            this.callback.callback(jsonResult);
        }
    }

    @Override
    public void execute2() {

    }

}
