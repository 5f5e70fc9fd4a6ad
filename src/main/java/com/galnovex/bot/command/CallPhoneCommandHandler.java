package com.galnovex.bot.command;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * "makePhoneCall": calls params.phone (opens the dialer when calling is not permitted).
 */
public class CallPhoneCommandHandler implements CommandHandler {

    @Override
    public void handle(Context context, JSONObject params) {
        String phone = params.optString("phone");
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
