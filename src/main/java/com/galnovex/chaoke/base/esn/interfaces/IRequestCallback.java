package com.galnovex.chaoke.base.esn.interfaces;

import com.galnovex.chaoke.base.esn.vo.ResultData;

/**
 * Request callback: told when the request starts, then given the result with its status and
 * whether it came from the cache.
 */
public interface IRequestCallback<T> {
    void onStart();

    void onResult(ResultData<T> result);
}
