package com.galnovex.netlibrary;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends GET and POST requests over OkHttp on the calling thread and reports the answer to an
 * HttpCallback2: onSuccess with the body of a 2xx answer, onError otherwise.
 */
public class HttpManager2 {

    /** Error code of a request that failed on the network. */
    public static final int ERROR_NETWORK = 1;
    /** Error code of a request canceled through cancelRequests. */
    public static final int ERROR_CANCELED = 5;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile HttpConfig defaultConfig;
    private static final Map<HttpConfig, OkHttpClient> CLIENTS = new ConcurrentHashMap<>();
    private static final Set<Call> CALLS = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());

    public static HttpConfig getDefaultConfig() {
        if (defaultConfig == null) {
            synchronized (HttpManager2.class) {
                if (defaultConfig == null) {
                    HttpConfig.Builder builder = new HttpConfig.Builder();
                    SslProvider provider = HttpsConfigHolder.getInstance().getProvider();
                    if (provider != null) {
                        builder.sslSocketFactory(provider.getSslSocketFactory())
                                .hostnameVerifier(provider.getHostNameVerrifier());
                    }
                    defaultConfig = builder.build();
                }
            }
        }
        return defaultConfig;
    }

    /** Appends the params to the url as a query string, URL-encoded. */
    public static String buildGetUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean first = !url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public static void createGetRequest(HttpConfig config, HttpParam param, HttpCallback2 callback) {
        Request.Builder builder = new Request.Builder()
                .url(buildGetUrl(param.getUrl(), param.getParams()))
                .get();
        execute(config, builder, param, callback);
    }

    /** A JSON post sends the post body as it is; any other post sends the params as a form. */
    public static void createPostRequest(HttpConfig config, HttpParam param, HttpCallback2 callback) {
        RequestBody body;
        if (param.getPostParamType() == HttpParam.PostParamType.JSON) {
            body = RequestBody.create(JSON, param.getPostBody() == null ? "" : param.getPostBody());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (param.getParams() != null) {
                for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(param.getUrl()).post(body);
        execute(config, builder, param, callback);
    }

    /** Cancels the running requests whose HttpParam carried this tag. */
    public static void cancelRequests(Object tag) {
        if (tag == null) {
            return;
        }
        // Every call is made through execute, which keeps it in CALLS until it finishes, whether
        // or not its client is cached.
        for (Call call : CALLS) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static void execute(HttpConfig config, Request.Builder builder, HttpParam param, HttpCallback2 callback) {
        Object tag = param.getTag();
        if (param.getHeaders() != null) {
            for (Map.Entry<String, String> entry : param.getHeaders().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        Call call = client(config == null ? getDefaultConfig() : config).newCall(builder.build());
        CALLS.add(call);
        String result;
        try (Response response = call.execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                if (callback != null) {
                    callback.onError(new HttpException(response.code(), new IOException("HTTP " + response.code() + " " + response.message())), tag);
                }
                return;
            }
            result = body;
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new HttpException(call.isCanceled() ? ERROR_CANCELED : ERROR_NETWORK, e), tag);
            }
            return;
        } finally {
            CALLS.remove(call);
        }
        if (callback != null) {
            callback.onSuccess(result, tag);
        }
    }

    private static OkHttpClient client(HttpConfig config) {
        OkHttpClient client = CLIENTS.get(config);
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
            if (config.getSslSocketFactory() != null) {
                try {
                    builder.sslSocketFactory(config.getSslSocketFactory());
                } catch (RuntimeException e) {
                    // OkHttp could not read the trust manager of this factory on this platform:
                    // its own default (the platform's trust store) stays in use.
                }
            }
            if (config.getHostnameVerifier() != null) {
                builder.hostnameVerifier(config.getHostnameVerifier());
            }
            client = builder.build();
            if (config == getDefaultConfig()) {
                CLIENTS.put(config, client);
            }
        }
        return client;
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
