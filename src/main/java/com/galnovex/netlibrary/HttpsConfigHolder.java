package com.galnovex.netlibrary;

/**
 * Holds the app-wide SslProvider; the default config reads it when it is built.
 */
public class HttpsConfigHolder {

    private static final HttpsConfigHolder INSTANCE = new HttpsConfigHolder();

    private volatile SslProvider provider;

    private HttpsConfigHolder() {
    }

    public static HttpsConfigHolder getInstance() {
        return INSTANCE;
    }

    public SslProvider getProvider() {
        return provider;
    }

    public void setProvider(SslProvider provider) {
        this.provider = provider;
    }
}
