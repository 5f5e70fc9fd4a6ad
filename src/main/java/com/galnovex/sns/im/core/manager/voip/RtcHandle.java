package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the RTC engine's events for the meeting's listeners.
 */
public class RtcHandle extends IRtcEngineEventHandler {

    private static final String TAG = RtcHandle.class.getSimpleName();

    private final List<YYVoipListener> listeners;

    public RtcHandle(List<YYVoipListener> listeners) {
        this.listeners = listeners;
    }

    public List<YYVoipListener> getListeners() {
        return listeners;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        YYIMLogger.d(TAG, "joined channel " + channel + " as " + uid);
    }

    @Override
    public void onError(int err) {
        YYIMLogger.d(TAG, "rtc error " + err);
    }
}
