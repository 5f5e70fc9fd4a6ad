package com.galnovex.sns.im.cache;

import android.graphics.Bitmap;

/**
 * Receives what the cache loads.
 */
public interface ICacheCallBackHandler {

    void onStart(Object respObject, Object data);

    void onSuccess(Object respObject, Object data, byte[] buffer);

    void onFailure(Object respObject, Object data);

    void setLoadingImage(Bitmap bitmap);

    void setLoadingImage(int resId);
}
