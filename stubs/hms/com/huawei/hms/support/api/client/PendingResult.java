// Stand-in for Huawei HMS SDK: a result handed to its callback as soon as one is set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) callback.onResult(result);
    }
}
