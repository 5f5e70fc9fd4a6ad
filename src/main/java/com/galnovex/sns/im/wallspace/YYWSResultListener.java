package com.galnovex.sns.im.wallspace;

import com.galnovex.sns.im.wallspace.entity.ReceivedResult;

/**
 * Result of a call of the wall space service.
 */
public interface YYWSResultListener {

    void onSuccess(ReceivedResult result);

    void onResult(String result);

    void onError(String error);
}
