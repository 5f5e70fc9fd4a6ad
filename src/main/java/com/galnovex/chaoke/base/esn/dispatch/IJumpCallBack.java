package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Intent;

/**
 * Receives the Intent that a dispatch listener built; the caller decides how to start it.
 */
public interface IJumpCallBack {
    void onJump(Intent intent);
}
