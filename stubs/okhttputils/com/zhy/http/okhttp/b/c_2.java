// Stand-in for okhttputils: the text callback as the decompiled callers see it (obfuscated name, erased result type: onResponse gets the body String as an Object).
package com.zhy.http.okhttp.b;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

@SuppressWarnings("rawtypes")
public abstract class c_2 extends Callback {

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
