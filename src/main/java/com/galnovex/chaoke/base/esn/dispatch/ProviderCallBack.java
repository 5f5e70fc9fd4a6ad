package com.galnovex.chaoke.base.esn.dispatch;

/**
 * Outcome of an IBaseProvider call: the result on success, or an error code and message.
 */
public interface ProviderCallBack {
    void onSucess(Object object);

    void onError(int errorNo, String errMsg);
}
