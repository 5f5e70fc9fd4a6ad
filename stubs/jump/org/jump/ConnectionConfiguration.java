// Stand-in for the org.jump IM client: where and how to connect.
package org.jump;

import org.jump.proxy.ProxyInfo;

public class ConnectionConfiguration {

    private final String host;
    private final int port;
    private final String serviceName;
    private final ProxyInfo proxy;
    private boolean sendPresence = true;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this(host, port, serviceName, ProxyInfo.forNoProxy());
    }

    public ConnectionConfiguration(String host, int port, String serviceName, ProxyInfo proxy) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.proxy = proxy;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ProxyInfo getProxyInfo() {
        return proxy;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }
}
