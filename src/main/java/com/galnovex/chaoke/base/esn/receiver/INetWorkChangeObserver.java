package com.galnovex.chaoke.base.esn.receiver;

import java.util.HashMap;

/**
 * Told by YYNetworkReceiver when the network type changes.
 */
public interface INetWorkChangeObserver {

    void onNetTypeChange(HashMap<String, Integer> netType);
}
