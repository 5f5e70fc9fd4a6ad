// Stand-in for Huawei HMS SDK: push receiver base; broadcasts with the actions below are dispatched to the callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.hms.stand_in.TOKEN";
    public static final String ACTION_MESSAGE = "com.huawei.hms.stand_in.MESSAGE";
    public static final String ACTION_EVENT = "com.huawei.hms.stand_in.EVENT";
    public static final String ACTION_STATE = "com.huawei.hms.stand_in.STATE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString("token"), extras);
        } else if (ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg"), extras);
        } else if (ACTION_EVENT.equals(action)) {
            String name = extras.getString("event");
            if (name != null) onEvent(context, Event.valueOf(name), extras);
        } else if (ACTION_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("connected"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean connected) {
    }
}
