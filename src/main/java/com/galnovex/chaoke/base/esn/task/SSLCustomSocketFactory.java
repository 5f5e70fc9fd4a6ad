/*
 * Builds an Apache HttpClient SSL socket factory that trusts the certificates in a keystore stored
 * as a raw resource. getSocketFactory loads the store and returns null on any failure after
 * logging it. getSslSocketFactory turns the same store into a plain javax SSLSocketFactory through
 * a TLS context, so other HTTP stacks can use the same trust.
 */
package com.galnovex.chaoke.base.esn.task;

import android.content.Context;
import android.util.Log;

import com.galnovex.chaoke.base.AppResourceIds;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLCustomSocketFactory extends SSLSocketFactory {
    private static final String TAG = "SSLCustomSocketFactory";
    private static final String KEY_PASS = "KEYSTORE_PASSWORD";
    private final KeyStore trustStore;

    public SSLCustomSocketFactory(KeyStore truststore) throws Throwable {
        super(truststore);
        this.trustStore = truststore;
    }

    /**
     * 从原始资源中加载证书库并创建SocketFactory，失败时返回null
     */
    public static SSLSocketFactory getSocketFactory(Context context) {
        try {

            InputStream trustStream = context.getResources()
                    .openRawResource(AppResourceIds.RawResources.cert_esn);
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());

            try {
                // The store is opened with KEY_PASS. The finally block closes the resource stream
                // even when loading throws.
                trustStore.load(trustStream, KEY_PASS.toCharArray());
            } finally {
                trustStream.close();
            }

            SSLCustomSocketFactory factory = new SSLCustomSocketFactory(
                    trustStore);
            return factory;

        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }

    }


    public javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            // Passing null key managers means no client certificate is sent, and the trust
            // managers come only from the loaded store.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e1) {
            e1.printStackTrace();
        }
        // Returns null whenever building the TLS context fails.
        return null;
    }
}
