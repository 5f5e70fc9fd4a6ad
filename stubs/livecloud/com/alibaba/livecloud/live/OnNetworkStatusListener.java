// Stand-in for Alibaba livecloud SDK: stream connection callbacks (status 1 connecting, 2 connected, 4 closed).
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();

    void onNetworkFree();

    void onConnectionStatusChange(int status);

    boolean onNetworkReconnectFailed();
}
