// Stand-in for Alibaba livecloud SDK: recording statistics (bytes handed to the stream so far).
package com.alibaba.livecloud.live;

public class AlivcRecordReporter {
    long pushedBytes;

    public long getPushedBytes() {
        return pushedBytes;
    }
}
