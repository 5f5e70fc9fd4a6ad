/*
 * Measures the app process's network bytes around packet exchanges and writes them to the verbose
 * log, active only when the IS_TRAFFIC_ON preference was true when the singleton was created.
 * startTraffic resets the counters and records baseline received and sent byte totals and a start
 * time for the process uid. endTraffic reads the totals again, logs the differences and elapsed
 * time for the given packet, and closes the window, so it logs only after a startTraffic.
 * recoredPacketReceive logs one received packet's byte count with the current totals while a
 * window is open, without closing it.
 */
package com.galnovex.sns.im.analytics;

import android.net.TrafficStats;
import android.os.Process;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Yyimtraffic管理
 *
 */
public class YYIMTrafficManage {
    private long reBytes; /* 接收的流量字节数 */
    private long seBytes; /* 发送的流量字节数 */

    private long baseReByte; /* 初始的流量字节数 */
    private long resultReByte; /* 结束的流量字节数 */

    private long baseSeByte; /* 初始的流量字节数 */
    private long resultSeByte; /* 结束的流量字节数 */

    private long startTrafficTime;
    private long endTrafficTime;
    private int uid;
    /**
     * Volatile so the unsynchronized checks in endTraffic and recoredPacketReceive see the flag
     * written by another thread.
     */
    volatile boolean isCurTrafficStart = false;
    /**
     * Read once when the singleton is created; changing the preference later has no effect on this
     * instance.
     */
    private boolean isTrafficOn = YYIMPreferenceConfig.getInstance().getBoolean("IS_TRAFFIC_ON", false);
    /**
     * Created eagerly, so the preference is read when the class is first used.
     */
    private static YYIMTrafficManage instance = new YYIMTrafficManage();

    private YYIMTrafficManage() {

    }

    public synchronized static YYIMTrafficManage getInstance() {
        return instance;
    }

    /**
     * Clears every counter and closes the measurement window.
     */
    private void reSet() {
        reBytes = 0;
        seBytes = 0;
        baseReByte = 0;
        resultReByte = 0;
        baseSeByte = 0;
        resultSeByte = 0;
        startTrafficTime = 0;
        endTrafficTime = 0;
        isCurTrafficStart = false;
    }

    private void getProcessUid() {
        uid = Process.myUid();
    }

    /**
     * 是否允许流量统计
     *
     * @return
     */
    private boolean isAllowedTraffic() {
        return isTrafficOn && this.isCurTrafficStart;
    }

    /**
     * 开始流量统计
     */
    public void startTraffic() {
        // With traffic off nothing is recorded and the window stays closed, so endTraffic and
        // recoredPacketReceive do nothing.
        if (isTrafficOn) {
            // Locks on instance, which is the same object as this because only one instance
            // exists.
            synchronized (instance) {
                this.reSet();
                this.getProcessUid();
                this.startTrafficTime = System.currentTimeMillis();
                baseReByte = TrafficStats.getUidRxBytes(uid);
                baseSeByte = TrafficStats.getUidTxBytes(uid);
                isCurTrafficStart = true;
            }

        }
    }

    /**
     * 结束流量统计
     */
    public void endTraffic(JumpPacket packet) {
        // The outer check skips the lock when no window is open; the check under the lock ensures
        // that of two concurrent calls only one logs.
        if (this.isAllowedTraffic()) {
            synchronized (instance) {
                if (!this.isAllowedTraffic()) {
                    return;
                }
                resultReByte = TrafficStats.getUidRxBytes(uid);
                resultSeByte = TrafficStats.getUidTxBytes(uid);
                endTrafficTime = System.currentTimeMillis();
                // Example: baseline received 10,000 and current 12,500 give reBytes 2,500; a start
                // at 1,000 ms and an end at 1,250 ms give 250 ms.
                long interT = endTrafficTime - startTrafficTime;
                this.reBytes = resultReByte - baseReByte;/* received bytes */
                this.seBytes = resultSeByte - baseSeByte;/* send bytes */
                // Line format: [packet class][opcode][sent delta] bytes send [total sent];
                // [received delta] bytes received in [ms] ms [total received].
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                builder.append(packet.getClass().getSimpleName());
                builder.append("][");
                builder.append(OpcodeMapper.getOpCodeByPacket(packet));
                builder.append("][");
                builder.append(this.seBytes);
                builder.append("] bytes send [");
                builder.append(resultSeByte);
                builder.append("]; ");
                builder.append("[");
                builder.append(this.reBytes);
                builder.append("] bytes received in [");
                builder.append(interT);
                builder.append("] ms [");
                builder.append(resultReByte);
                builder.append("]");
                YYIMLogger.v(YYIMTrafficManage.class.getName(), builder.toString());
                // Closing the window means the next endTraffic logs nothing until startTraffic
                // runs again.
                isCurTrafficStart = false;
            }
        }
    }


    /**
     * Runs without the lock and leaves the window open; the sent count and the time are written as
     * 0, and the totals are read for Process.myUid() directly rather than the stored uid.
     */
    public void recoredPacketReceive(JumpPacket packet, int receivedBytes) {
        if (this.isAllowedTraffic()) {
            long send = TrafficStats.getUidTxBytes(Process.myUid());
            long rece = TrafficStats.getUidRxBytes(Process.myUid());
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(packet.getClass().getSimpleName());
            builder.append("][");
            builder.append(OpcodeMapper.getOpCodeByPacket(packet));
            builder.append("][");
            builder.append(0);
            builder.append("] bytes send [");
            builder.append(send);
            builder.append("]; ");
            builder.append("[");
            builder.append(receivedBytes);
            builder.append("] bytes received in [");
            builder.append(0);
            builder.append("] ms [");
            builder.append(rece);
            builder.append("]");
            YYIMLogger.v(YYIMTrafficManage.class.getName(), builder.toString());

        }
    }
}
