package com.galnovex.emm.data;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 创建SSLContext
 */
public class SSLSocketFactoryY {
    private static SSLContext s_sSLContext = null;

    /**
     * 初始化设置SSLContext
     *
     * @param con Context
     * @param file 文件名
     * @return SSLContext 对象，失败时为null
     */
    public static SSLContext getSSLContext(Context con, String file) {
        SSLContext result = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            //获取证书
            InputStream caInput = con.getAssets().open(file);

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            s_sSLContext = SSLContext.getInstance("TLS");
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            result = s_sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static SSLContext getSSLContext() {
        return s_sSLContext;
    }
}
