package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the Intent for its dispatch actions; DispatchManager hands it to the jump callback.
 */
public interface IRedPacketListener {
    Intent prepareRedPacket(Context context, Bundle args);
    Intent onRedPacketPackSingle(Context context, Bundle args);
    Intent onRedPacketPackGroup(Context context, Bundle args);
    Intent redPacketDetail(Context context, Bundle args);
}
