package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast in the middle of the screen, for confirmations such as "deleted".
 */
public class CustomToast {

    private final Context mContext;

    public CustomToast(Context context) {
        mContext = context;
    }

    public void show(String text, int duration) {
        if (mContext == null || text == null) {
            return;
        }
        Toast toast = Toast.makeText(mContext.getApplicationContext(), text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
