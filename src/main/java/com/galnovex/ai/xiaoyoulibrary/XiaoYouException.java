package com.galnovex.ai.xiaoyoulibrary;

/**
 * A failure while the assistant builds a chat row.
 */
public class XiaoYouException extends Exception {
    public XiaoYouException(String message) {
        super(message);
    }
}
