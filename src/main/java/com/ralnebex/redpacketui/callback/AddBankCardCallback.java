package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * A card was bound from the add-card dialog; the payment goes on with it (password dialog).
 */
public interface AddBankCardCallback {
    void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo);
}
