/*
 * Opens the feed operation screen for a feed the web page names, and answers the page when that
 * screen returns. handle stores the host fragment and reads id, rId, rName and type from
 * "parameters". openFeedOperate then starts FeedOperateActivity for result with request code 17.
 * onActivityResult replies with an empty Jmodel for that code, whatever the result code is.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class FeedOperateHandler2 extends JsBridgeHandler {
    /**
     * Set by handle, which must run before openFeedOperate, because that method needs the fragment
     * to reach its activity and to start for result.
     */
    private WebBrowserFragment host;

    public FeedOperateHandler2(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject message) {
        this.host = host;
        JSONObject parameters = message.optJSONObject("parameters");
        int feedId = parameters.optInt("id");
        int rId = parameters.optInt("rId");
        String rName = parameters.optString("rName");
        int type = parameters.optInt("type");
        openFeedOperate(feedId, rId, rName, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 17) {
            Jmodel result = new Jmodel();
            callback.callback(GsonUtils.toJson(result));
        }
    }

    @Override
    public void execute2() {

    }

    private void openFeedOperate(int feedId, int rId, String rName, int type) {
        Intent intent = new Intent(host.getActivity(), FeedOperateActivity.class);
        int mode;
        String feedInfo;
        // type 35 gives mode 17 and type 135 gives mode 18, and both pass the bare id as text. Any
        // other type gives mode 3 and passes a FeedData holding only the id, converted with
        // toString. For example, type 35 with id 42 sends "42" with mode 17.
        if (type == 35) {
            mode = 17;
            feedInfo = String.valueOf(feedId);
        } else if (type == 135) {
            mode = 18;
            feedInfo = String.valueOf(feedId);
        } else {
            mode = 3;
            FeedData data = new FeedData();
            data.setId(feedId);
            feedInfo = data.toString();
        }
        intent.putExtra("KEY_SHARE_INFO", feedInfo);
        intent.putExtra("KEY_VIEW_MODE", mode);
        intent.putExtra("rname", rName);
        intent.putExtra("rid", rId);
        host.startActivityForResult(intent, 17);
    }
}
