package com.galnovex.sns.im.core.manager;

import com.galnovex.sns.im.core.JUMPManager;

import org.jump.JUMPConnection;

/**
 * A handler of packets of the long connection: monitor() registers its listeners after login,
 * cancelMonitor() removes them.
 */
public abstract class PacketHandler {

    public abstract void monitor();

    public abstract void cancelMonitor();

    protected JUMPConnection getConnect() {
        return JUMPManager.getInstance().getConnection();
    }
}
