package com.galnovex.bot.command;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import org.json.JSONObject;

/**
 * "makePhoneCamera": opens the camera.
 */
public class CameraCommandHandler implements CommandHandler {

    @Override
    public void handle(Context context, JSONObject params) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
