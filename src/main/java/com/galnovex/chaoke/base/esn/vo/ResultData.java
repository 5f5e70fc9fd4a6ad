package com.galnovex.chaoke.base.esn.vo;

/**
 * Outcome of a request for its caller: a status code (1 success, else an HttpManager error code),
 * the parsed data and whether it came from the cache.
 */
public class ResultData<T> {

    private final int status;
    private final T data;
    private final boolean fromCache;

    public ResultData(int status, T data, boolean fromCache) {
        this.status = status;
        this.data = data;
        this.fromCache = fromCache;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
