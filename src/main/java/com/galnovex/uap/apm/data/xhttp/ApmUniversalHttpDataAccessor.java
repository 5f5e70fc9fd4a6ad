/*
 * Sends HTTP GET, POST and multipart upload requests through the xUtils x.http() client and hands
 * each response to an ApmUDACallback as a JSONObject. Each request method turns the caller's map
 * into RequestParams aimed at the stored url. It attaches the TLS socket factory built earlier by
 * SSLSocketFactoryY when one exists, and passes a SimpleResult that parses the response text. The
 * url comes from the public constructor or setUrl; the protected constructor stores a request
 * configuration instead and leaves the url unset, so requests target an empty address until setUrl
 * is called.
 */
package com.galnovex.uap.apm.data.xhttp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class ApmUniversalHttpDataAccessor extends ApmUniversalDataAccessor {
    public static final String KEY_URL = "url";
    private JSONObject mRequestConfigure = null;
    public String TAG = "ApmUniversalHttpDataAccessor";
    private String url;

    public ApmUniversalHttpDataAccessor(Context context, String url) {
        super(context, "", "");
        setUrl(url);
    }

    protected ApmUniversalHttpDataAccessor(Context context, @NonNull String requesterName,
                                           JSONObject requestConfigure) {
        super(context, requesterName, "");
        this.mRequestConfigure = requestConfigure;
    }

    /**
     * Turns a null url into the empty string so RequestParams always receives a non-null address.
     */
    private String getURL() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void get(HashMap<String, ?> param, final ApmUDACallback callback) {
        RequestParams params = getRequestParams(param);
        // xUtils runs the request asynchronously, so this method returns before any result, and
        // the callback fires later.
        x.http().get(params, new SimpleResult(callback, url));
    }

    @Override
    public void post(HashMap<String, ?> param, final ApmUDACallback callback) {
        RequestParams params = getRequestParams(param);
        x.http().post(params, new SimpleResult(callback, url));
    }

    @Override
    public void upload(HashMap<String, ?> param, final ApmUDACallback callback) {
        RequestParams params = getUploadRequestParams(param);
        x.http().post(params, new SimpleResult(callback, url));
    }

    @NonNull
    private RequestParams getRequestParams(HashMap<String, ?> param) {
        RequestParams params = new RequestParams(getURL());
        setSsl(params);
        Set<String> keys = param.keySet();
        for (String key : keys) {
            if (param.get(key) instanceof String) {
                params.addBodyParameter(key, (String) param.get(key));
            }
            if (param.get(key) instanceof File) {
                params.addBodyParameter(key, (File) param.get(key));
            }
        }
        return params;
    }

    @NonNull
    private RequestParams getUploadRequestParams(HashMap<String, ?> param) {
        RequestParams params = new RequestParams(getURL());
        setSsl(params);
        List<KeyValue> list = new ArrayList<>();
        Set<String> keys = param.keySet();
        for (String key : keys) {
            if (param.get(key) instanceof String) {
                list.add(new KeyValue(key, (String) param.get(key)));
            }
            if (param.get(key) instanceof File) {
                list.add(new KeyValue(key, (File) param.get(key)));
            }
        }
        params.setAsJsonContent(true);
        // Builds a multipart body from the collected String and File pairs, encoded as UTF-8, and
        // sets it as the request body.
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        return params;
    }

    private void setSsl(RequestParams params) {
        // isHttp is inherited; the custom socket factory is applied only for https, and only once
        // getSSLContext(Context, String) has stored a context; otherwise the params keep their
        // default socket factory.
        if ("https".equals(this.isHttp)) {
            SSLContext sslContext = SSLSocketFactoryY.getSSLContext();
            if (sslContext != null) {
                params.setSslSocketFactory(sslContext.getSocketFactory());
            }
        }
    }

    /**
     * Adapts xUtils callbacks to ApmUDACallback: success and failure are forwarded as onResult or
     * onError, while progress, start, waiting, cancel and finish events are ignored.
     */
    private static class SimpleResult implements Callback.ProgressCallback<String> {
        private ApmUDACallback callback = null;

        public SimpleResult(ApmUDACallback acallback, String _url) {
            callback = acallback;
        }
        
        @Override
        public void onSuccess(String result) {
            try{
                if (result.equals("")) { //android的接口是，当返回的结果为""时就返回jsonobject {}
                    callback.onResult(new JSONObject());
                } else {
                    // Any text that is not a JSON object, such as an HTML error page or a JSON
                    // array, lands in the catch and is reported as a connection error rather than
                    // a result.
                    JSONObject jso = new JSONObject(result);
                    callback.onResult(jso);
                }
            } catch (JSONException e) {
            	Log.d("apmhttpResult",e.getMessage());
                callback.onError("服务器连接异常");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Falls back to a fixed message when no exception object is supplied.
            if(ex != null){
                callback.onError(ex.getMessage());
            } else {
                callback.onError("服务器连接失败");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }
    }
}
