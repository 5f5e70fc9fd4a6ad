package com.selrivo.youpu.app.http;

import android.os.AsyncTask;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.util.MLog;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Request to the integration service of the app's server: the parameters go in the query, the
 * JSON array in the body; the reply body is handed to the callback on the main thread. A failed
 * request gives no callback.
 */
public class ChanganHttpAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ChanganHttpAsyncTask";

    public enum RequestInterface {
        ESN_INTEGRATE("integrate");

        private final String path;

        RequestInterface(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public enum RequestMethod {
        GET_THIRD_ID("getThirdId");

        private final String path;

        RequestMethod(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public interface RequestCallback2 {
        void onResponse(RequestMethod requestMethod, String content);
    }

    private final RequestInterface requestInterface;
    private final RequestMethod requestMethod;
    private final Map<String, String> params;
    private final JSONArray body;
    private final RequestCallback2 callback;
    private final String httpMethod;

    public ChanganHttpAsyncTask(RequestInterface requestInterface, RequestMethod requestMethod, Map<String, String> params,
                                JSONArray body, RequestCallback2 callback, String httpMethod) {
        this.requestInterface = requestInterface;
        this.requestMethod = requestMethod;
        this.params = params;
        this.body = body;
        this.callback = callback;
        this.httpMethod = httpMethod;
    }

    String getUrl() throws Exception {
        StringBuilder url = new StringBuilder(ESNUrlConstants.URL_INVOKE_PREFIX).append("/")
                .append(requestInterface.getPath()).append("/").append(requestMethod.getPath());
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                sep = '&';
            }
        }
        return url.toString();
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setRequestMethod(httpMethod);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null && "POST".equals(httpMethod)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            MLog.e(TAG, "request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String content) {
        if (content != null && callback != null) {
            callback.onResponse(requestMethod, content);
        }
    }
}
