// Stand-in for okhttputils: what a request's caller gets back: the parsed body, or the error; parsing runs off the main thread, the results come on it.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns the successful response into the result; runs on the request thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Call call, T response);

    /** Download progress, 0..1 of total bytes; on the main thread. */
    public void inProgress(float progress, long total) {
    }
}
