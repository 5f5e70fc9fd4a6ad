package com.lorrivo.facelogin.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts parameters to one face-service URL on a background thread and hands the JSON answer back
 * on the main thread.
 */
public class ApiClient {
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(String url) {
        this.url = url;
    }

    public static ApiClient create(Context context, String url) {
        return new ApiClient(url);
    }

    /**
     * form: true sends the params form-encoded, false sends them as a JSON object. Each header is
     * sent as a request header.
     */
    public void post(final Map<String, String> headers, final Map<String, String> params, final boolean form,
                     final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(execute(headers, params, form));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(Map<String, String> headers, Map<String, String> params, boolean form) throws Exception {
        String body;
        String contentType;
        if (form) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            body = sb.toString();
            contentType = "application/x-www-form-urlencoded";
        } else {
            body = new JSONObject(params).toString();
            contentType = "application/json";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                in.close();
            }
            if (code >= 400) {
                throw new Exception("HTTP " + code + " " + buf.toString("UTF-8"));
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
