package com.galnovex.sns.im.core.manager.voip;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.voip.YYVoipRecoredDetail;
import com.galnovex.sns.im.entity.voip.YYVoipRecoreds;
import com.galnovex.sns.im.entity.voip.YYVoipResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * REST calls of net meetings: records, reservations and the RTC vendor key.
 */
public class VoipRestHandler extends RestHandler {

    void getRtcVendorKey(YYIMCallBack<String> callBack) {
        call("GET", userUrl("/netmeeting/vendorkey"), null, null, String.class, callBack);
    }

    void getNetMeetingRecored(int start, int size, YYIMCallBack<YYVoipRecoreds> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(size));
        call("GET", userUrl("/netmeeting/records"), params, null, YYVoipRecoreds.class, callBack);
    }

    void getNetMeetingRecoredDetail(String channelId, YYIMCallBack<YYVoipRecoredDetail> callBack) {
        call("GET", userUrl("/netmeeting/records/" + channelId), null, null, YYVoipRecoredDetail.class, callBack);
    }

    void deleteNetMeetingRecored(String channelId, YYIMCallBack callBack) {
        call("DELETE", userUrl("/netmeeting/records/" + channelId), null, null, String.class, callBack);
    }

    void createNetMeetingReservation(YYVoipRecoredDetail detail, YYIMCallBack<YYVoipResult> callBack) {
        call("POST", userUrl("/netmeeting/reservations"), null, JSON.toJSONString(detail), YYVoipResult.class, callBack);
    }

    void modifyNetMeetingReservation(YYVoipRecoredDetail detail, YYIMCallBack callBack) {
        call("PUT", userUrl("/netmeeting/reservations"), null, JSON.toJSONString(detail), String.class, callBack);
    }

    void cancelNetMeetingReservation(String channelId, YYIMCallBack callBack) {
        call("DELETE", userUrl("/netmeeting/reservations/" + channelId), null, null, String.class, callBack);
    }

    void inviteNetMeetingReservation(String channelId, String[] users, YYIMCallBack<YYVoipResult> callBack) {
        call("POST", userUrl("/netmeeting/reservations/" + channelId + "/invite"), null, JSON.toJSONString(Arrays.asList(users)),
                YYVoipResult.class, callBack);
    }

    void kickNetMeetingReservation(String channelId, String[] users, YYIMCallBack callBack) {
        call("POST", userUrl("/netmeeting/reservations/" + channelId + "/kick"), null, JSON.toJSONString(Arrays.asList(users)),
                String.class, callBack);
    }
}
