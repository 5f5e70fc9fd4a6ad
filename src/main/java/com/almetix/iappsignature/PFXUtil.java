/*
 * Signs data with the private key held in a PKCS#12 (.pfx) file and wraps the raw SHA1withRSA
 * signature in a PKCS#7 structure together with that key's certificate chain. Callers first store
 * the file path and password on the shared instance with setPFXInfo, then call signP1. signP1
 * opens the file, has loadKeyStore parse it, takes the entry chosen by getLastAlias, signs, and
 * passes the result to encodeSignature. Failures are logged under TAG and come back as a null
 * result rather than as exceptions.
 */
package com.almetix.iappsignature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.PKCS7SignedData;

/**
 * pfx证书签名类
 * <p/>
 * 签名步骤:
 * 1、签名: 注意：不需要摘要，签名内部有摘要计算 ==> signP1();
 * 2、CMS: ==> encodeSignature(Certificate[] chain, byte[] signature) ;
 */

public class PFXUtil {
    private static PFXUtil instance = null;
    private static final String TAG = "PFXUtil";

    private Context context;
    private String pfxPath;
    private String password;

    private PFXUtil(Context context) {
        this.context = context;
    }

    /**
     * The instance is created lazily on the first call and keeps the Context from that call;
     * contexts passed on later calls are ignored.
     */
    public static PFXUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PFXUtil(context);
        }
        return instance;
    }

    /**
     * Both values live on the shared instance, so they apply to every later signP1 call from any
     * caller until they are set again.
     */
    public void setPFXInfo(String pfxPath, String password) {
        this.pfxPath = pfxPath;
        this.password = password;
    }

    /**
     * pfx签名; 签名算法为SHA1withRSA，签名内部已计算摘要
     *
     * @param hData 待签名的数据
     * @return P7签名数据，失败返回 null
     */
    public byte[] signP1(byte[] hData) {
        // rv stays null on every failure path, so null is the only failure signal a caller gets.
        byte[] rv = null;
        // A null or empty path or password returns before any file access.
        if (TextUtils.isEmpty(pfxPath) || TextUtils.isEmpty(this.password)) {
            return null;
        }
        try {

            FileInputStream in = new FileInputStream(pfxPath);
            KeyStore ks;
            // The finally block closes the stream whether loading succeeds or throws, so the file
            // handle is released either way.
            try {
                ks = loadKeyStore(in, password);
            } finally {
                in.close();
            }
            // loadKeyStore returns null when the file cannot be parsed or the password fails the
            // integrity check, so signing is skipped and null is returned.
            if (ks != null) {
                String alias = getLastAlias(ks);
                // By the KeyStore contract, element 0 of the chain is the certificate belonging to
                // this key entry, and the whole chain goes into the PKCS#7 output.
                Certificate[] chain = ks.getCertificateChain(alias);
                X509Certificate cert = (X509Certificate) chain[0];

                // The same password unlocks both the store and the key entry, so a file whose key
                // has its own password ends up in the generic catch below.
                PrivateKey privKey = (PrivateKey) ks.getKey(alias, password.toCharArray());

                String SigAlgName = "SHA1withRSA";

                try {
                    Signature sig = Signature.getInstance(SigAlgName);
                    sig.initSign(privKey);
                    sig.update(hData);

                    // sign() returns the bare RSA signature bytes with no certificate attached;
                    // encodeSignature adds the chain.
                    byte[] derSignature = sig.sign();

                    rv = encodeSignature(chain, derSignature);

                } catch (InvalidKeyException e) {
                    Log.e(TAG, e.toString() + "");
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, e.toString() + "");
                } catch (SignatureException e) {
                    Log.e(TAG, e.toString() + "");
                }
            }
        } catch (KeyStoreException e) {
            Log.e(TAG, e.toString() + "");
        } catch (Exception e) {
            Log.e(TAG, e.toString() + "");
        }

        return rv;
    }

    /**
     * Builds a Bouncy Castle PKCS7SignedData from the chain with the "SHA1" digest name and hands
     * it the signature that was already computed, so getEncoded only packages it and does not sign
     * again. Returns null for a null signature or when one of the listed exceptions is caught.
     */
    private byte[] encodeSignature(Certificate[] chain, byte[] signature) {

        byte[] encodeData = null;

        if (signature != null) {
            try {

                PKCS7SignedData ps7sign = new PKCS7SignedData(chain, "SHA1");

                byte data[] = new byte[signature.length];

                System.arraycopy(signature, 0, data, 0, data.length);

                encodeData = ps7sign.getEncoded(data);

            } catch (InvalidKeyException iKe) {
                Log.e(TAG, "InvalidKeyException:" + iKe.toString());
            } catch (SecurityException sEx) {
                Log.e(TAG, "SecurityException:" + sEx.toString());
            } catch (NoSuchProviderException noSuch) {
                Log.e(TAG, "NoSuchProviderException:" + noSuch.toString());
            } catch (NoSuchAlgorithmException noSuch) {
                Log.e(TAG, "NoSuchProviderException:" + noSuch.toString());
            }

        }

        return encodeData;

    }

    /**
     * Creates a "PKCS12" store and loads it from the stream using pwd. Any load failure is logged
     * and turned into a null result instead of being thrown.
     */
    private KeyStore loadKeyStore(InputStream in, String pwd) {
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance("PKCS12");
        } catch (KeyStoreException e) {
            Log.e(TAG, "不能正确解析pfx文件! ");
        }

        try {
            keyStore.load(in, pwd.toCharArray());
        } catch (CertificateException e) {
            Log.e(TAG, " 证书格式问题! ");
            keyStore = null;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, " 算法不支持! ");
            keyStore = null;
        } catch (FileNotFoundException e) {
            Log.e(TAG, " pfx文件没找到 ");
            keyStore = null;
        } catch (IOException e) {
            Log.e(TAG, " 读取pfx有误! ");
            keyStore = null;
        }

        return keyStore;
    }

    /**
     * Walks every alias and keeps the last one, which for a single-entry pfx is that entry; if
     * there are no aliases or aliases() throws, the initial value is returned unchanged.
     */
    private String getLastAlias(KeyStore keyStore) {
        String alias = "";
        try {
            Enumeration aliases = keyStore.aliases();

            // 遍历全部别名，取最后一个
            while (aliases.hasMoreElements()) {

                alias = (String) aliases.nextElement();

            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return alias;
    }
}
