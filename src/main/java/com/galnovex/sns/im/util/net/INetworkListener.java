package com.galnovex.sns.im.util.net;

/**
 * Told when the device's network comes or goes.
 */
public interface INetworkListener {

    void onConnect(YMNetworkUtil.NetType netType);

    void onDisConnect();
}
