/*
 * Tracks, process-wide and under one lock, which voice message is playing and which playback
 * action the user chose. onUserSelect records the message and action and clears the started
 * action. onStart records the started action and sets the playing flag, and onEnd clears that
 * flag. isNaturalEnd is true only when the given action matches both the selected and the started
 * action.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.text.TextUtils;

public class VoicePlayManager {
    private static volatile VoicePlayManager INSTANCE;
    /**
     * An empty array used only as a monitor. It is exposed so callers can hold it across several
     * calls.
     */
    private final byte[] mPlayActionLock = new byte[0];
    /**
     * -1 means no message has been set.
     */
    private int mPlayingMsgId = -1;
    private String mUserSelectActionId;
    private String mPlayingActionId;
    private boolean mIsPlaying;


    public static VoicePlayManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VoicePlayManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoicePlayManager();
                }
            }
        }
        return INSTANCE;
    }

    public int getPlayingMsgId() {
        synchronized (mPlayActionLock) {
            return mPlayingMsgId;
        }
    }

    public void setPlayingMsgId(int msgId) {
        synchronized (mPlayActionLock) {
            mPlayingMsgId = msgId;
        }
    }

    public void onUserSelect(int msgId, String actionId) {
        synchronized (mPlayActionLock) {
            mPlayingMsgId = msgId;
            mUserSelectActionId = actionId;
            // Clearing the started action keeps isNaturalEnd false until onStart reports this same
            // action.
            mPlayingActionId = null;
        }
    }

    public String getUserSelectActionId() {
        return mUserSelectActionId;
    }

    public void onStart(String actionId) {
        synchronized (mPlayActionLock) {
            mPlayingActionId = actionId;
            mIsPlaying = true;
        }
    }

    /**
     * Example: select "a" then start "a" gives true for "a". Starting "b" instead gives false, and
     * an empty id always gives false.
     */
    public boolean isNaturalEnd(String actionId) {
        if (!TextUtils.isEmpty(actionId)) {
            synchronized (mPlayActionLock) {
                if (TextUtils.equals(actionId, mUserSelectActionId) && TextUtils.equals(actionId, mPlayingActionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the playing flag is cleared. The selected and started action ids stay, so isNaturalEnd
     * can still match afterwards.
     */
    public void onEnd(String actionId) {
        synchronized (mPlayActionLock) {
            mIsPlaying = false;
        }
    }

    public byte[] getPlayActionLock() {
        return mPlayActionLock;
    }

    public boolean isPlaying() {
        synchronized (mPlayActionLock) {
            return mIsPlaying;
        }

    }
}
