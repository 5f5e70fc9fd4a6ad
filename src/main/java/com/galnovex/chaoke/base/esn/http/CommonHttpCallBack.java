/*
 * Bridges the network layer's IHttpCallback to a typed ICommonCallback. A successful response
 * string goes through a CallBackDataParser built from the given Type, and the parsed object is
 * forwarded along with the caller's extra tag. Errors are forwarded unchanged.
 */
package com.galnovex.chaoke.base.esn.http;

import com.galnovex.chaoke.base.esn.vo.http.CallBackDataParser;
import com.galnovex.netlibrary.HttpException;

import java.lang.reflect.Type;

/**
 * @description: 网络请求回调, 此类只负责成功解析的回调与失败的回调
 */
public class CommonHttpCallBack implements IHttpCallback {

    private final ICommonCallback callback;
    private final IDataParser parser;

    public CommonHttpCallBack(Type type, ICommonCallback callBackImpl) {
        this.callback = callBackImpl;
        this.parser = new CallBackDataParser(type);
    }

    @Override
    public void onSuccess(String resultStr, Object extra) {
        // Parsing runs on whichever thread invokes onSuccess, before the callback sees the result.
        Object result = parser.parse(resultStr);
        callback.onSuccess(result, extra);
    }

    @Override
    public void onError(HttpException e, Object extra) {
        callback.onError(e, extra);
    }

    /**
     * extra is passed through untouched, so one implementation can tell several concurrent
     * requests apart.
     */
    public interface ICommonCallback<T> {
        /**
         * @param result 和type 对象
         * @param extra 用来区分回调
         */
        void onSuccess(T result, Object extra);

        /**
         * @param e 异常
         * @param extra 用来区分回调
         */
        void onError(HttpException e, Object extra);
    }

}
