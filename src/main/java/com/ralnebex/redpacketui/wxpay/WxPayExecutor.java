package com.ralnebex.redpacketui.wxpay;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPWxPayCallback;
import com.ralnebex.redpacketsdk.RedPacket;

import java.util.Map;

/**
 * Stand-in for the WeChat pay client: no payment can be made here, so every order ends unpaid
 * (error -1) through the callback registered with RedPacket.
 */
public class WxPayExecutor {
    private final Context context;

    public WxPayExecutor(Context context) {
        this.context = context;
    }

    public void pay(Map<String, String> orderInfo) {
        RPWxPayCallback callback = RedPacket.getInstance().getWxPayCallback();
        if (callback != null) {
            callback.WxPayError(-1);
        }
    }
}
