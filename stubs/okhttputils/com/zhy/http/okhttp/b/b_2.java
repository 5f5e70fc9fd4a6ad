// Stand-in for okhttputils: the file-download callback as the decompiled callers see it (obfuscated name, erased result type: onResponse gets the saved File as an Object; a() is the progress).
package com.zhy.http.okhttp.b;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Response;

@SuppressWarnings("rawtypes")
public abstract class b_2 extends Callback {

    private final FileCallBack mSaver;

    public b_2(String destFileDir, String destFileName) {
        mSaver = new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total) {
                a(progress, total);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, java.io.File response) {
            }
        };
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return mSaver.parseNetworkResponse(response);
    }

    /** Download progress, 0..1 of total bytes. */
    public void a(float progress, long total) {
    }
}
