// Stand-in for Agora RTC SDK: engine event callbacks (subclass and override what is needed).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onError(int err) {
    }
}
