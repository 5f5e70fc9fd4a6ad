package com.talbevel.mtoken.k5.calllback;

/**
 * Outcome of an asynchronous token operation (connection).
 */
public abstract class CallBack {
    public abstract void success();

    public abstract void faild(int code);
}
