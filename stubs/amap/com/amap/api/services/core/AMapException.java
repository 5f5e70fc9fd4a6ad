// Stand-in for AMap search SDK: search result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_SERVICE_UNAVAILABLE = 1802;

    public AMapException(String message) {
        super(message);
    }
}
