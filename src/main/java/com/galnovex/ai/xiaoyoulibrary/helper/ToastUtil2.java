/*
 * Shows a long-duration Toast with the given text on the given context.
 */
package com.galnovex.ai.xiaoyoulibrary.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil2 {
    public static void showToast(Context context, String str){
        Toast.makeText(context,str,Toast.LENGTH_LONG).show();
    }

}
