package com.galderel.http;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Runs download and upload requests on one shared OkHttpClient; requests carry a tag so that
 * cancel(tag) can stop them.
 */
public class HttpExecutor {

    private static OkHttpClient client = new OkHttpClient();

    public static void init(OkHttpClient httpClient) {
        if (httpClient != null) {
            client = httpClient;
        }
    }

    /**
     * Runs the request on the calling thread. Returns null when the call was cancelled.
     */
    public static Response execute(Request request) throws IOException {
        Call call = client.newCall(request);
        try {
            return call.execute();
        } catch (IOException e) {
            if (call.isCanceled()) {
                return null;
            }
            throw e;
        }
    }

    public static void cancel(Object tag) {
        client.cancel(tag);
    }
}
