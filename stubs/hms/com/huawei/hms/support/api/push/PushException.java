// Stand-in for Huawei HMS SDK: push API failure.
package com.huawei.hms.support.api.push;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
