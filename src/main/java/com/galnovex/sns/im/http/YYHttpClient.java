package com.galnovex.sns.im.http;

import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.DeleteBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.builder.PutStringBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry to the IM's HTTP calls: pick the method, fill the builder, build and execute.
 */
public class YYHttpClient {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public static BaseBuilder get() {
        return new BaseBuilder("GET");
    }

    /** Form POST; files make it multipart. */
    public static BaseBuilder post() {
        return new BaseBuilder("POST");
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** Form PUT. */
    public static BaseBuilder put() {
        return new BaseBuilder("PUT");
    }

    public static PutStringBuilder putString() {
        return new PutStringBuilder();
    }

    public static DeleteBuilder delete() {
        return new DeleteBuilder();
    }
}
