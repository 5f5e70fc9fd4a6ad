package com.galnovex.netlibrary;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings that HttpManager2 uses for https requests.
 */
public interface SslProvider {

    SSLSocketFactory getSslSocketFactory();

    HostnameVerifier getHostNameVerrifier();
}
