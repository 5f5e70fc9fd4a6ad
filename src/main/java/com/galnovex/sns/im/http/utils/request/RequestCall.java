package com.galnovex.sns.im.http.utils.request;

import android.os.Handler;
import android.os.Looper;

import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * One built request, run synchronously (execute()) or in the background (execute(callback)).
 */
public class RequestCall {

    private final BaseBuilder builder;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(BaseBuilder builder) {
        this.builder = builder;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    private Call newCall() {
        OkHttpClient client = YYHttpClient.getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        return client.newCall(toOkRequest());
    }

    private okhttp3.Request toOkRequest() {
        String method = builder.getMethod();
        Map<String, String> params = builder.getParams();
        HttpUrl url = HttpUrl.parse(builder.getUrl());
        if (url == null) {
            throw new IllegalArgumentException("bad url " + builder.getUrl());
        }
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> h : builder.getHeaders().entrySet()) {
            if (h.getKey() != null && h.getValue() != null) {
                rb.addHeader(h.getKey(), h.getValue());
            }
        }
        RequestBody body = null;
        if (builder.getContent() != null) {
            MediaType type = builder.getMediaType() != null ? builder.getMediaType() : MediaType.parse("text/plain; charset=utf-8");
            body = RequestBody.create(type, builder.getContent());
            url = withQuery(url, params);
        } else if (!builder.getFiles().isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) {
                    mb.addFormDataPart(p.getKey(), p.getValue());
                }
            }
            for (Map.Entry<String, File> f : builder.getFiles().entrySet()) {
                mb.addFormDataPart(f.getKey(), builder.getFileName(f.getKey()),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            body = mb.build();
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) {
                    fb.add(p.getKey(), p.getValue());
                }
            }
            body = fb.build();
        } else {
            url = withQuery(url, params);
        }
        rb.url(url);
        rb.method(method, body);
        return rb.build();
    }

    private static HttpUrl withQuery(HttpUrl url, Map<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder ub = url.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() != null) {
                ub.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        return ub.build();
    }

    /** Runs the request on this thread. */
    public Response execute() throws IOException {
        okhttp3.Response r = newCall().execute();
        try {
            return new Response(r.code(), r.body() != null ? r.body().string() : null);
        } finally {
            r.close();
        }
    }

    public void execute(StringCallback callback) {
        execute(callback, false);
    }

    /**
     * Runs the request in the background; with onMainThread the callback comes on the main
     * thread. A status outside 2xx goes to onError with that code.
     */
    public void execute(final StringCallback callback, final boolean onMainThread) {
        final String url = builder.getUrl();
        final Call call;
        try {
            call = newCall();
        } catch (Exception e) {
            deliverError(onMainThread, callback, url, -1, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(onMainThread, callback, url, -1, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                final int code = response.code();
                String text;
                try {
                    text = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    deliverError(onMainThread, callback, url, code, e);
                    return;
                } finally {
                    response.close();
                }
                final String body = text;
                deliver(onMainThread, new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(callback.parseNetworkResponse(new Response(code, body)));
                        } else {
                            callback.onError(new Request(url, code), new IOException(body != null && body.length() > 0 ? body : "HTTP " + code));
                        }
                    }
                });
            }
        });
    }

    private static void deliverError(boolean onMainThread, final StringCallback callback, final String url,
            final int code, final Exception e) {
        deliver(onMainThread, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new Request(url, code), e);
                }
            }
        });
    }

    private static void deliver(boolean onMainThread, Runnable r) {
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
