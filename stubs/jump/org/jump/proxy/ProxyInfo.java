// Stand-in for the org.jump IM client: how the socket is opened (plain or TLS).
package org.jump.proxy;

public class ProxyInfo {

    public enum ProxyType {
        NONE, SSL
    }

    private final ProxyType type;

    private ProxyInfo(ProxyType type) {
        this.type = type;
    }

    public static ProxyInfo forNoProxy() {
        return new ProxyInfo(ProxyType.NONE);
    }

    public static ProxyInfo forSSLProxy() {
        return new ProxyInfo(ProxyType.SSL);
    }

    public ProxyType getProxyType() {
        return type;
    }
}
