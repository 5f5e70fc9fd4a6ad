package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.MLog;

/**
 * A voice attachment: a play button, its length and a delete button (hidden unless the list can
 * delete). Tapping play asks the PlayCallback (or plays at once without one); playback goes through
 * the single VoiceControl, so only one clip plays at a time.
 */
public class VoicePlayView extends LinearLayout {

    private ImageView mPlayView;
    private TextView mLengthView;
    private ImageView mDeleteView;
    private String mUrl;
    private PlayCallback mPlayCallback;

    public VoicePlayView(Context context) {
        super(context);
        init(context);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPlayView = new ImageView(context);
        mPlayView.setImageResource(android.R.drawable.ic_media_play);
        mLengthView = new TextView(context);
        mDeleteView = new ImageView(context);
        mDeleteView.setImageResource(android.R.drawable.ic_delete);
        mDeleteView.setVisibility(GONE);
        addView(mPlayView);
        addView(mLengthView);
        addView(mDeleteView);
        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayCallback != null) {
                    mPlayCallback.onUserSelect(mUrl);
                } else {
                    playVoice(mUrl);
                }
            }
        });
    }

    /**
     * The clip (a path or address, also its id) and its length in seconds.
     */
    public void setUrl(String url, long length) {
        mUrl = url;
        mLengthView.setText(length + "\"");
        refreshIndicator();
    }

    public void setPlayCallback(PlayCallback callback) {
        mPlayCallback = callback;
    }

    public View getDeleteView() {
        return mDeleteView;
    }

    /**
     * Shows the playing state when the control is playing this clip.
     */
    public void refreshIndicator() {
        boolean playing = mUrl != null && mUrl.equals(VoiceControl.getInstance().getPlayingId());
        mPlayView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Plays this view's clip under the given id; tapping again while it plays stops it.
     */
    public void playVoice(String id) {
        VoiceControl control = VoiceControl.getInstance();
        if (id != null && id.equals(control.getPlayingId())) {
            control.stopVoice();
            return;
        }
        control.startVoice(mPlayView, mUrl, android.R.drawable.ic_media_play, id, mPlayCallback);
        refreshIndicator();
    }

    /**
     * Told when the user taps play, before anything plays.
     */
    public interface PlayCallback extends VoiceControl.PlayStatusCallback {
        void onUserSelect(String id);
    }

    /**
     * Plays one voice clip at a time.
     */
    public static class VoiceControl {

        private static final String TAG = "VoiceControl";

        private static VoiceControl sInstance;

        private MediaPlayer mPlayer;
        private String mPlayingId;
        private ImageView mIconView;
        private int mIconRes;
        private PlayStatusCallback mCallback;

        public static synchronized VoiceControl getInstance() {
            if (sInstance == null) {
                sInstance = new VoiceControl();
            }
            return sInstance;
        }

        public String getPlayingId() {
            return mPlayingId;
        }

        public void startVoice(ImageView iconView, String path, int iconRes) {
            startVoice(iconView, path, iconRes, path, null);
        }

        /**
         * Stops what plays, then plays path; iconView shows the pause icon until the end, then
         * iconRes again. The callback hears the start and the end under playId.
         */
        public void startVoice(ImageView iconView, String path, int iconRes, final String playId,
                               PlayStatusCallback callback) {
            stopVoice();
            mIconView = iconView;
            mIconRes = iconRes;
            mCallback = callback;
            mPlayingId = playId;
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(path);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopVoice();
                    }
                });
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                MLog.e(TAG, "startVoice " + path + ": " + e);
                stopVoice();
                return;
            }
            if (mIconView != null) {
                mIconView.setImageResource(android.R.drawable.ic_media_pause);
            }
            if (mCallback != null) {
                mCallback.onStart(playId);
            }
        }

        public void stopVoice() {
            if (mPlayer == null) {
                return;
            }
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // it had not started
            }
            mPlayer.release();
            mPlayer = null;
            if (mIconView != null) {
                mIconView.setImageResource(mIconRes);
            }
            String id = mPlayingId;
            PlayStatusCallback callback = mCallback;
            mPlayingId = null;
            mIconView = null;
            mCallback = null;
            if (callback != null) {
                callback.onEnd(id);
            }
        }

        /**
         * Told when a clip starts and ends.
         */
        public interface PlayStatusCallback {
            void onStart(String id);

            void onEnd(String id);
        }
    }
}
