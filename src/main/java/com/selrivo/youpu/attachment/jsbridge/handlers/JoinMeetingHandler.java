/*
 * Joins the meeting whose id comes from the page's "parameters" through the MeetingUtils
 * singleton. It then replies with that singleton's current meeting info, put in a Jmodel and
 * serialized with Gson.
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
 * 加入直播
 */
public class JoinMeetingHandler extends JsBridgeHandler {
    public JoinMeetingHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        JSONObject parameters = json.optJSONObject("parameters");
        // optString yields "" when "meetingId" is absent, and that empty id is passed on
        // unchanged.
        String meetingId = parameters.optString("meetingId");
        // 加入会议
        MeetingUtils.getInstance().joinMeeting(meetingId, "");
        // The info is read right after joinMeeting returns, so it reflects whatever MeetingUtils
        // holds at that moment.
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
