// Stand-in for Alibaba livecloud SDK: recording statistics (nothing is encoded here, so there are none).
package com.alibaba.livecloud.live;

public class AlivcRecordReporter {
}
