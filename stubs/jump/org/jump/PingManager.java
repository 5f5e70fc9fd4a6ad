// Stand-in for the org.jump IM client: the heartbeat of one connection.
package org.jump;

import org.jump.tcp.JUMPTCPConnection;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingManager {

    private static final Map<JUMPConnection, PingManager> INSTANCES = new WeakHashMap<JUMPConnection, PingManager>();

    private final JUMPConnection connection;
    private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();
    private volatile int interval = -1;
    private Thread pinger;

    private PingManager(JUMPConnection connection) {
        this.connection = connection;
    }

    public static synchronized PingManager getInstanceFor(JUMPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerPingListener(PingFailedListener listener) {
        listeners.add(listener);
    }

    public void clearPingListener() {
        listeners.clear();
    }

    public int getPingInterval() {
        return interval;
    }

    /** Seconds between heartbeats; zero or less stops them. */
    public synchronized void setPingInterval(int seconds) {
        interval = seconds;
        if (seconds <= 0) {
            if (pinger != null) {
                pinger.interrupt();
                pinger = null;
            }
            return;
        }
        if (pinger == null || !pinger.isAlive()) {
            pinger = new Thread("JUMP ping") {
                @Override
                public void run() {
                    loop(this);
                }
            };
            pinger.setDaemon(true);
            pinger.start();
        }
    }

    private void loop(Thread self) {
        while (true) {
            int seconds = interval;
            if (seconds <= 0) {
                return;
            }
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (pinger != self) {
                    return;
                }
            }
            if (!connection.isAuthenticated()) {
                continue;
            }
            boolean ok = connection instanceof JUMPTCPConnection
                    && ((JUMPTCPConnection) connection).ping(JUMPConfiguration.getDefaultPacketReplyTimeout());
            for (PingFailedListener l : listeners) {
                if (ok) {
                    l.pingSuccess();
                } else {
                    l.pingFailed();
                }
            }
        }
    }
}
