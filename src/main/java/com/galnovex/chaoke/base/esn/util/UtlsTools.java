package com.galnovex.chaoke.base.esn.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The library module's screen and toast helpers, with the network check of the sign-up screens.
 */
public class UtlsTools extends com.selrivo.youpu.library.utilties.UtlsTools {

    public static int dip2px(Context context, int dp) {
        return DensityUtils.dipTopx(context, dp);
    }

    /**
     * Without a network, shows a dialog that offers the network settings and returns true;
     * otherwise returns false and shows nothing.
     */
    public static boolean showNetworkDisableDialog(final Context context) {
        if (NetWorkUtils.isConnectivity(context)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage("网络不可用，请检查网络设置")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
