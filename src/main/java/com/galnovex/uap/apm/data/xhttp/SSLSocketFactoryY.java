/*
 * Builds a TLS SSLContext whose trust store holds a single X.509 certificate read from an app
 * asset, and keeps it in a static field for later use. getSSLContext(Context, String) must run
 * first; the no-argument getter only returns what that call stored and yields null before it. On
 * any failure the stack trace is printed and null is returned.
 */
package com.galnovex.uap.apm.data.xhttp;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketFactoryY {

    private static SSLContext s_sSLContext;

    public static SSLContext getSSLContext(Context context, String assetName) {
        SSLContext sc = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = context.getAssets().open(assetName);
            Certificate ca;
            try {
                ca = cf.generateCertificate(in);
            } finally {
                in.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, which must happen before the
            // certificate entry can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            s_sSLContext = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is presented; only server trust
            // is customised.
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            sc = s_sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sc;
    }

    public static SSLContext getSSLContext() {
        return s_sSLContext;

    }
}
