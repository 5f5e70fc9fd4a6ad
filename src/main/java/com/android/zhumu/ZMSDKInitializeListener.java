package com.android.zhumu;

import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * The SDK initialization callback as ZhuMuSDK receives it from ZoomSDK.
 */
public interface ZMSDKInitializeListener extends ZoomSDKInitializeListener {
}
