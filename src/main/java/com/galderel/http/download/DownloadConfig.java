package com.galderel.http.download;

import android.content.Context;

import com.galderel.http.HttpExecutor;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.Executor;

/**
 * DownloadManager's settings: the HTTP client (handed to HttpExecutor on build) and the executor
 * that runs the downloads.
 */
public class DownloadConfig {

    private final OkHttpClient client;
    private final Executor executor;
    private final int threadPoolSize;
    private final int threadPriority;

    private DownloadConfig(Builder builder) {
        this.client = builder.client;
        this.executor = builder.executor;
        this.threadPoolSize = builder.threadPoolSize;
        this.threadPriority = builder.threadPriority;
    }

    public Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private OkHttpClient client;
        private Executor executor;
        private int threadPoolSize;
        private int threadPriority;

        public Builder(Context context) {
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public DownloadConfig build() {
            HttpExecutor.init(client);
            return new DownloadConfig(this);
        }
    }
}
