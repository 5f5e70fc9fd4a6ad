// Stand-in for Alibaba livecloud SDK: recording error callback (-5: bad push URL).
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
