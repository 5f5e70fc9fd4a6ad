// Stand-in for the org.jump IM client: waits for the reply to one sent packet.
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public class PacketCollector {

    private final JUMPConnection connection;
    private final String requestId;
    private JumpPacket result;
    private JUMPException error;
    private boolean done;

    PacketCollector(JUMPConnection connection, String requestId) {
        this.connection = connection;
        this.requestId = requestId;
    }

    String getRequestId() {
        return requestId;
    }

    synchronized void deliver(JumpPacket packet, JUMPException e) {
        result = packet;
        error = e;
        done = true;
        notifyAll();
    }

    public <P extends JumpPacket> P nextResultOrThrow() throws JUMPException {
        return nextResultOrThrow(JUMPConfiguration.getDefaultPacketReplyTimeout());
    }

    @SuppressWarnings("unchecked")
    public <P extends JumpPacket> P nextResultOrThrow(long timeout) throws JUMPException {
        long end = System.currentTimeMillis() + timeout;
        try {
            synchronized (this) {
                while (!done) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new JUMPException.NoResponseException();
                    }
                    if (!connection.isConnected()) {
                        throw new JUMPException.NotConnectedException();
                    }
                    try {
                        wait(Math.min(left, 200));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new JUMPException.NoResponseException();
                    }
                }
                if (error != null) {
                    throw error;
                }
                return (P) result;
            }
        } finally {
            cancel();
        }
    }

    public void cancel() {
        connection.removeCollector(this);
    }
}
