package com.ralnebex.redpacketsdk.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Headers sent with every red packet request: the red packet token, the device id and a request id.
 */
public class RequestUtil {
    private static RequestUtil instance;
    private String requestId = "";

    private RequestUtil() {
    }

    public static synchronized RequestUtil getInstance() {
        if (instance == null) {
            instance = new RequestUtil();
        }
        return instance;
    }

    /**
     * Each call starts a new request id, which the error log then refers to.
     */
    public Map<String, String> getRequestHeader() {
        requestId = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("x-auth-token", RPPreferenceManager.getInstance().getRPToken());
        headers.put("device-id", RPPreferenceManager.getInstance().getDeviceId());
        headers.put("request-id", requestId);
        return headers;
    }

    public String getRequestId() {
        return requestId;
    }
}
