/*
 * Starts the meeting whose id the page passes in "parameters" through the MeetingUtils singleton.
 * It replies with the current meeting info, put in a Jmodel and serialized with Gson, in the same
 * shape JoinMeetingHandler uses.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.zhumu.MeetingUtils;

import org.json.JSONObject;

/**
 * 启动直播
 */
public class LeaveMeetingHandler extends JsBridgeHandler {
    public LeaveMeetingHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        JSONObject parameters = json.optJSONObject("parameters");
        // A missing "meetingId" becomes "" and is passed to startMeeting as is.
        String meetingId = parameters.optString("meetingId");
        // 启动直播
        MeetingUtils.getInstance().startMeeting(meetingId);
        // The info is fetched right after startMeeting returns, so it shows the state MeetingUtils
        // has at that point.
        Jmodel jm = new Jmodel();
        jm.setData(MeetingUtils.getInstance().getMeetingInfo());
        callback.callback(GsonUtils.toJson(jm));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}
}
