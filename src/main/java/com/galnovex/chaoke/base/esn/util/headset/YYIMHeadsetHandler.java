package com.galnovex.chaoke.base.esn.util.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

/**
 * While a voice message plays, follows headset plugging: the speaker without a headset, the
 * headset with one.
 */
public class YYIMHeadsetHandler {

    private static final YYIMHeadsetHandler INSTANCE = new YYIMHeadsetHandler();

    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            am.setSpeakerphoneOn(!plugged);
        }
    };

    public static YYIMHeadsetHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHeadsetPlugListener() {
        if (!mRegistered) {
            ESNBaseApplication.getContext().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            mRegistered = true;
        }
    }

    public synchronized void unRegisterHeadsetPlugListener() {
        if (mRegistered) {
            ESNBaseApplication.getContext().unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
