/*
 * Produces and checks detached PKCS#7 signatures for a chosen SignMode. sign routes SOF mode to
 * the shared PFXUtil. getTFSignData digests and signs through a SOF_AppLib obtained from
 * SOF_DeviceLib, exports the user certificate, and has getP7DataByP1 wrap the raw result.
 * verifyP7SignData checks a PKCS#7 blob against the original bytes, and digest computes SHA-1. The
 * singleton carries state between calls: mode, debug, the last key and container names, and
 * signatureLength, which getLength scales.
 */
package com.almetix.iappsignature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talbevel.security.plugin.SOF_AppLib;
import com.talbevel.security.plugin.SOF_DeviceLib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.PKCS7SignedData;

/**
 * 获取数字签名任务
 */
public class SignatureTask {
    private static SignatureTask instance = null;
    public static String TAG = "SignatureTask";
    /**
     * The same value is passed to both SOF_DigestData and SOF_SignData, so the digest step and the
     * signing step use one setting.
     */
    private final int digestType = 2;
    private boolean debug = false;
    private String tfKeyName;
    private String containerName;
    private SignMode mode = SignMode.NONE;
    private Context context;
    /**
     * Sent as the mode argument of SOF_SignData.
     */
    private static final int MODE_DEFAULT = 1;
    /**
     * Starts at 0 and is updated only after a successful SOF-mode sign or a non-null getP7DataByP1
     * result; getLength reads it.
     */
    private int signatureLength;

    private SignatureTask() {
    }

    public static SignatureTask getInstance() {
        if (instance == null)
            instance = new SignatureTask();
        return instance;
    }


    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 生成文件的签名值
     * 仅SOF模式会生成签名，其他模式返回 null
     *
     * @param hData:文件的hash
     * @return 文件的签名值
     */
    public byte[] sign(byte[] hData) {
        byte[] signature = null;

        // Only SOF mode produces output. NONE, TF, CA and BL all fall through and return null
        // without touching signatureLength.
        if (getMode() == SignMode.SOF) {

            signature = PFXUtil.getInstance(context).signP1(hData);
            if (signature != null)
                signatureLength = signature.length;

        } else if (getMode() == SignMode.TF || getMode() == SignMode.CA) {
            // 未实现，返回 null
        } else if (getMode() == SignMode.BL) {
            // 未实现，返回 null
        }

        return signature;

    }

    /**
     * Parses the first cert_len bytes of cert as one X.509 certificate, uses it as a one-element
     * chain, and wraps the first signed_len bytes of signedByte into a PKCS#7 structure.
     * signed_len must not exceed signedByte's length, or arraycopy throws an unchecked exception
     * that is not caught here.
     */
    public byte[] getP7DataByP1(byte[] cert, int cert_len, byte[] signedByte, int signed_len) {
        byte[] encodeData = null;
        try {
            byte[] content = signedByte;

            InputStream inStream = null;
            inStream = new ByteArrayInputStream(cert, 0, cert_len);//SOF_ExportUserCert
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate rSACert = (X509Certificate) cf.generateCertificate(inStream);// 1,取出证书
            inStream.close();
            Certificate[] chain = {rSACert};

            PKCS7SignedData ps7sign = new PKCS7SignedData(chain, "SHA1");//"SHA1"这里是算法的意思

            // Trims to the reported length because the device writes into a larger buffer;
            // getTFSignData uses a 2048-byte buffer with the real length in outSignedDatalen[0].
            byte data[] = new byte[signed_len];

            System.arraycopy(content, 0, data, 0, data.length);

            encodeData = ps7sign.getEncoded(data);

            // Both branches return encodeData; the only difference is that a non-null result is
            // recorded in signatureLength.
            if (encodeData != null) {
                signatureLength = encodeData.length;
                return encodeData;
            } else {
                if (debug)
                    Log.v(TAG, "getP7DataByP1 is null");
                return encodeData;
            }
        } catch (InvalidKeyException iKe) {
            Log.e(TAG, "InvalidKeyException:" + iKe.toString());
        } catch (SecurityException sEx) {
            Log.e(TAG, "SecurityException:" + sEx.toString());
        } catch (NoSuchProviderException noSuch) {
            Log.e(TAG, "NoSuchProviderException:" + noSuch.toString());
        } catch (NoSuchAlgorithmException noSuch) {
            Log.e(TAG, "NoSuchProviderException:" + noSuch.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.toString());

        } catch (CertificateException e) {
            Log.e(TAG, "CertificateException:" + e.toString());
        }

        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * 获取TF签名
     *
     * @param hData         文件的hash
     * @param tkey_alg_name keyName名
     * @param container     容器名
     * @return TF签名值的转码值
     */
    public byte[] getTFSignData(byte[] hData, String tkey_alg_name, String container) {
        byte[] signature = null;
        // A non-empty argument replaces the remembered name, while null or empty keeps the one
        // from an earlier call, so later calls can pass null to reuse the same key and container.
        if (!TextUtils.isEmpty(tkey_alg_name))
            this.tfKeyName = tkey_alg_name;
        if (!TextUtils.isEmpty(container))
            this.containerName = container;

        if (TextUtils.isEmpty(this.tfKeyName) || TextUtils.isEmpty(this.containerName)) {
            if (debug)
                Log.v(TAG, "tf_keyName or containerName is null");
            return null;
        }

        // The application instance is looked up by the remembered key name; if none is found,
        // signing is skipped and null is returned.
        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(this.tfKeyName);

        if (app != null) {
            if (!TextUtils.isEmpty(tfKeyName)&&!TextUtils.isEmpty(containerName)) {
                // 应用签名方法

                byte[] outdata = new byte[128];
                int[] outdatalen = new int[1];
                // The device computes the digest into the 128-byte buffer and reports its real
                // length in outdatalen[0]; only that many bytes are signed next.
                int err_code = app.SOF_DigestData(digestType, hData, hData.length, outdata, outdatalen);
                if (err_code != 0) {
                    Log.e(TAG, "SOF_DigestData error,错误码：" + app.SOF_GetLastError());
                    return null;
                }

                byte[] outSignedData = new byte[2048];
                int[] outSignedDatalen = new int[1];

                err_code = app.SOF_SignData(containerName, MODE_DEFAULT, digestType, outdata,
                        outdatalen[0], outSignedData, outSignedDatalen);
                if (err_code == 0) {
                    // The certificate is exported into a 4 KB buffer, and its reported length
                    // tells getP7DataByP1 how many bytes to parse.
                    byte[] certdata = new byte[1024 * 4];
                    int[] certdatalen = new int[1];
                    app.SOF_ExportUserCert(containerName, 1, certdata, certdatalen);

                    signature = getP7DataByP1(certdata, certdatalen[0], outSignedData, outSignedDatalen[0]);

                } else {
                    Log.e(TAG, "SOF_SignData error,错误码：" + app.SOF_GetLastError());
                }
            }
        }

        return signature;
    }

    /**
     * 验证签名值
     *
     * @param p7Data   签名值的转码值
     * @param filepath 原文数据
     * @return 验证成功:0, 失败:-1
     */
    public int verifyP7SignData(byte[] p7Data, byte[] filepath) {
        // Feeds the whole second array as the signed content and checks it against the PKCS#7
        // signature. A malformed blob, null input or any other exception gives -1, the same as a
        // mismatch.
        boolean verify = false;
        try {
            PKCS7SignedData s = new PKCS7SignedData(p7Data);
            s.update(filepath, 0, filepath.length);

            if (s.verify())
                verify = true;
            else
                verify = false;

        } catch (Exception e) {
            Log.e(TAG, "verifyP7SignData:" + e.toString());
        }
        return verify ? 0 : -1;
    }

    /**
     * 对数据流进行SHA1摘要
     *
     * @param data   数据
     * @param length 数据的长度
     * @return 摘要
     */
    public byte[] digest(byte[] data, int length) {
        // Hashes only the first length bytes of data and returns the 20-byte SHA-1 value, or null
        // if no provider offers "SHA1".
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(data, 0, length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public int getLength() {
        // Returns 1.5 times the last recorded length, truncated toward zero. For example, 1001
        // gives 1501.5, which becomes 1501. Before any successful signature it returns 0.
        return (int) (signatureLength * 1.5);
    }

    public void setMode(SignMode mode) {
        this.mode = mode;
    }

    public SignMode getMode() {
        return mode;
    }

    /**
     * NONE is the default. Only SOF is acted on by sign.
     */
    public static enum SignMode {
        NONE, BL, CA, TF, SOF;
    }
}
