package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * What the pay dialogs tell the screen that opened them.
 */
public interface PayDialogCallback {
    /**
     * The user wants another way to pay: show the choice of payment methods.
     */
    void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo);

    /**
     * Show the tip of the given type (e.g. 1004, over the no-password limit).
     */
    void showNoPwdPrompt(int tipType, PayInfo payInfo);

    /**
     * The payment went through; the packet can be sent.
     */
    void onPaySuccess(RedPacketInfo redPacketInfo);

    void onRechargeSuccess();
}
