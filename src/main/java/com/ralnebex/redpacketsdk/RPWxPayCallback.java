package com.ralnebex.redpacketsdk;

/**
 * Result of a WeChat payment, handed back through RedPacket.
 */
public interface RPWxPayCallback {
    void WxPaySuccess();

    void WxPayError(int errorCode);
}
