/*
 * A broadcast receiver that, on each broadcast it receives, creates a WeChat API object for the
 * given context and registers the app ID from ESNUrlConstants with it.
 */
package com.selrivo.youpu.pay.wxtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null second argument passes no app ID at creation; the ID is supplied by registerApp
        // on the next line.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        msgApi.registerApp(ESNUrlConstants.WX_APP_ID);
    }
}
