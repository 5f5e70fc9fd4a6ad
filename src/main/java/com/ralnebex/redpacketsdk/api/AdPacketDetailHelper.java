/*
 * Turns the detail response for an advertisement red packet into one RedPacketInfo and hands it to
 * notifySuccess. handleResponse reads each field from data.Info and copies it into the bean under
 * its own name. It then sets the packet type to "advertisement", because the response does not
 * carry one.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class AdPacketDetailHelper extends JsonObjectCallback<RedPacketInfo> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ADPacketDetailHelper", jsonObject.toString());
        RedPacketInfo info = new RedPacketInfo();
        // Both data and Info must be present, since neither lookup is null-checked before the
        // fields below are read from Info.
        JSONObject infoResult = jsonObject.optJSONObject("data").optJSONObject("Info");

        info.totalMoney = infoResult.optString("Amount");
        info.bannerURL1st = infoResult.optString("BannerURL1X");
        info.bannerURL2nd = infoResult.optString("BannerURL2X");
        info.bannerURL3rd = infoResult.optString("BannerURL3X");
        info.redPacketId = infoResult.optString("ID");
        info.landingPage = infoResult.optString("LandingPage");
        // A missing LogoURL yields "none" here, instead of the empty string that optString gives
        // for every other missing field.
        info.logoURL = infoResult.optString("LogoURL","none");
        info.myAmount = infoResult.optString("MyAmount");
        info.ownerName = infoResult.optString("OwnerName");
        info.redPacketGreeting = infoResult.optString("Message");
        info.adBgColor = infoResult.optString("BackgroundColor");
        // Status is the only numeric field and reads as 0 when absent or not a number.
        info.status = infoResult.optInt("Status");
        info.timeLength = infoResult.optString("TimeLength");
        info.shareMsg = infoResult.optString("ShareMessage");
        info.shareUrl = infoResult.optString("ShareUrl");
        info.campaignCode = infoResult.optString("CampaignCode");
        info.redPacketType = "advertisement";

        notifySuccess(info);
    }
}
