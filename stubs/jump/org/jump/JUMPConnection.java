// Stand-in for the org.jump IM client: the session with the IM server, its listeners and replies.
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import org.jump.filter.JumpFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class JUMPConnection {

    protected final ConnectionConfiguration config;
    protected final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    protected final Map<PacketListener, JumpFilter> packetListeners = new ConcurrentHashMap<PacketListener, JumpFilter>();
    protected final Map<String, PacketCollector> collectors = new ConcurrentHashMap<String, PacketCollector>();

    protected JUMPConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    public ConnectionConfiguration getConfiguration() {
        return config;
    }

    public abstract void connect() throws JUMPException;

    public abstract void disconnect() throws JUMPException.NotConnectedException;

    public abstract void login(String user, String token, String resource) throws JUMPException;

    public abstract void loginAnonymously() throws JUMPException;

    public abstract boolean isConnected();

    public abstract boolean isAuthenticated();

    /** The full address of the logged-in user, or null before login. */
    public abstract String getUser();

    public abstract void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException;

    /** Sends the packet; the returned collector gets the server's reply to it. */
    public abstract PacketCollector createPacketCollectorAndSend(JumpPacket packet) throws JUMPException.NotConnectedException;

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.remove(listener);
        }
    }

    public void addPacketListener(PacketListener listener, JumpFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        packetListeners.put(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        if (listener != null) {
            packetListeners.remove(listener);
        }
    }

    void removeCollector(PacketCollector collector) {
        collectors.remove(collector.getRequestId());
    }

    protected PacketCollector newCollector(String requestId) {
        PacketCollector collector = new PacketCollector(this, requestId);
        collectors.put(requestId, collector);
        return collector;
    }

    /** Hands an incoming packet to the collector waiting for it and to each listener whose filter accepts it. */
    protected void processIncoming(JumpPacket packet, String replyTo, JUMPException error) {
        if (replyTo != null) {
            PacketCollector collector = collectors.get(replyTo);
            if (collector != null) {
                collector.deliver(packet, error);
            }
        }
        if (packet == null) {
            return;
        }
        for (Map.Entry<PacketListener, JumpFilter> e : packetListeners.entrySet()) {
            if (e.getValue() == null || e.getValue().accept(packet)) {
                try {
                    e.getKey().processPacket(packet);
                } catch (Exception ex) {
                    // a failing listener does not stop the others
                }
            }
        }
    }
}
