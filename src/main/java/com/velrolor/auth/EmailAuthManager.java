/*
 * Lazily created singleton that sets up the EmailAuth library. init sets the server host and
 * ports, registers the context, copies the bundled ErrorMsg.xml asset into app storage for the
 * library, and then initialises authentication with the SecurityEngine handle. Each step runs only
 * if the one before it returned 1 or did not throw, and failures are logged, not thrown.
 * httpRequest sends a body over HTTPS and returns the raw response bytes, which bytesToString
 * turns into UTF-8 text.
 */
package com.velrolor.auth;

import android.content.Context;
import android.util.Log;

import com.velrolor.EmailAuth;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class EmailAuthManager {
    private static EmailAuthManager instance;
    private String tag = "EmailAuthPublic";
    private String host = "keydownload.example";
    private int timeout = 3000;
    private int plainPort = 110;
    private int securePort = 995;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static EmailAuthManager getInstance() {
        if (instance == null) {
            synchronized (EmailAuthManager.class) {
                if (instance == null) {
                    instance = new EmailAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the ErrorMsg.xml asset to filePath in 1024-byte chunks, overwriting any existing
     * file. The loop ends on the first read that returns 0 or -1, and an IOException goes back to
     * init.
     */
    private void copyAssetToFile(Context con, String filePath) throws IOException {
        OutputStream fos = new FileOutputStream(filePath);
        InputStream in = con.getAssets().open("ErrorMsg.xml");
        byte[] buffer = new byte[1024];
        int l = in.read(buffer);
        while (l > 0) {
            fos.write(buffer, 0, l);
            l = in.read(buffer);
        }
        fos.flush();
        in.close();
        fos.close();
    }

    /**
     * The steps must run in this order: server settings, context data, error file, then engine
     * initialisation. A result other than 1 from either of the first two logs that code and
     * returns early.
     */
    public void init(Context con) {
        EmailAuth auth = EmailAuth.getInstance();
        // The same host is passed as both server arguments, with plainPort 110 and securePort 995.
        int ret = auth.setAuthServer2(this.host, this.host, this.timeout, this.plainPort, this.securePort);
        if (ret != 1) {
            Log.e(this.tag, "设置安全通道服务器出错 return:" + String.valueOf(ret));
            return;
        }
        String curPath = con.getApplicationContext().getFilesDir().getAbsolutePath();
        int ref = auth.setAuthData2(con);
        if (ref == 1) {
            String filePath = curPath + "/ErrorMsg.xml";
            int ret2;
            try {
                copyAssetToFile(con, filePath);
                // The registration result in ret2 is not checked; it only appears in the log if
                // engine initialisation fails.
                ret2 = auth.setErrorMsgFileName2(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(this.tag, "错误描述文件未找到 return:" + String.valueOf(ref));
                return;
            }
            try {
                // engineHandle is read from the SecurityEngine singleton at this point, so the
                // result depends on that engine's state when init is called.
                auth.initAuthenticationEx2(SecurityEngine.getInstance().engineHandle);
            } catch (SecurityEngineException e2) {
                e2.printStackTrace();
                Log.e(this.tag, "初始化认证库失败 return:" + String.valueOf(ret2));
            }
            return;
        }
        Log.e(this.tag, "设置认证必要对象出错 return:" + String.valueOf(ref));
    }

    /**
     * Sends postContent with the given HTTP method to an HTTPS URL and reads the whole response.
     * Each caught exception prints its trace and yields null, so callers cannot tell a network
     * error from a missing body.
     */
    public byte[] httpRequest(String httpUrl, String type, String postContent) {
        byte[] res = null;
        try {
            SSLContext context = SSLContext.getInstance("SSL");
            // default trust managers validate the server certificate chain
            context.init(null, null, new SecureRandom());
            URL url = new URL(httpUrl);
            HttpsURLConnection http = (HttpsURLConnection) url.openConnection();
            http.setSSLSocketFactory(context.getSocketFactory());
            http.setRequestMethod(type);
            // Output is enabled for every method because the body is always written; a null
            // postContent throws a NullPointerException, which is not caught.
            http.setDoOutput(true);
            // Connect and read each time out after 3000 ms, apart from the timeout field used by
            // init.
            http.setConnectTimeout(3000);
            http.setReadTimeout(3000);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Accept-Charset", "UTF-8");
            http.setRequestProperty("connection", "Keep-Alive");
            http.connect();
            DataOutputStream os = new DataOutputStream(http.getOutputStream());
            os.write(postContent.getBytes());
            os.flush();
            os.close();
            // For an error status such as 404, getInputStream throws an IOException, which ends in
            // the catch that returns null.
            InputStream is = http.getInputStream();
            if (is != null) {
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = is.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outstream.write(buffer, 0, len);
                }
                is.close();
                res = outstream.toByteArray();
                return res;
            }
            return res;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (ProtocolException e2) {
            e2.printStackTrace();
            return null;
        } catch (MalformedURLException e3) {
            e3.printStackTrace();
            return null;
        } catch (IOException e4) {
            e4.printStackTrace();
            return null;
        } catch (KeyManagementException e5) {
            e5.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the bytes as UTF-8: null input gives null, and an empty array gives an empty string.
     */
    public String bytesToString(byte[] data) {
        String res = null;
        if (data != null) {
            try {
                res = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
