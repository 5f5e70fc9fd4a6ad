package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the Intent for its dispatch actions; DispatchManager hands it to the jump callback.
 */
public interface IBindListener {
    Intent bindPhone(Context context, Bundle args);
}
