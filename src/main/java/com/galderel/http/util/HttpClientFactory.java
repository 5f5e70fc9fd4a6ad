package com.galderel.http.util;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Builds the OkHttpClient that downloads and uploads run on.
 */
public class HttpClientFactory {

    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final int READ_TIMEOUT_SECONDS = 60;

    private final Context context;

    public HttpClientFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public OkHttpClient create() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return client;
    }
}
