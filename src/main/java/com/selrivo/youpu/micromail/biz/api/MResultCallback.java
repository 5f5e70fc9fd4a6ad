package com.selrivo.youpu.micromail.biz.api;

/**
 * The name under which the mail screens pass a ResultCallback2 to the mail APIs; it adds nothing.
 */
public interface MResultCallback<T> extends ResultCallback2<T> {
}
