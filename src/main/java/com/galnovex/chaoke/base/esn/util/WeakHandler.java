package com.galnovex.chaoke.base.esn.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner weakly: messages that arrive after the owner is gone
 * are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mRef;

    public WeakHandler(T ref) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<T>(ref);
    }

    @Override
    public final void handleMessage(Message msg) {
        T ref = mRef.get();
        if (ref != null) {
            handleMessageWithRef(msg, ref);
        }
    }

    protected abstract void handleMessageWithRef(Message msg, @NonNull T ref);
}
