/*
 * Plays sound in one of two ways: raw PCM bytes streamed through an AudioTrack fixed at 22050 Hz,
 * stereo, 16-bit, or a file through a supplied MediaPlayer. Each constructor sets only one of the
 * two players, so the constructor chosen decides which play method works. On the MediaPlayer path,
 * play(String) starts playback and records the duration. pause toggles between pausing and
 * resuming through pauseflag, continuePlay seeks back to the saved position, and stop ends
 * playback and releases the player.
 */
package com.almetix.iapppdf.company.annotations;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 播放声音
 *
 */
public class PlaySound {

    private static final String TAG = "PlaySound";

    private AudioTrack audioTrack;
    private MediaPlayer mediaPlayer;

    /**
     * True after pause() has paused; cleared whenever playback resumes or stops.
     */
    private Boolean pauseflag = false;
    private int totalTime = 0;
    /**
     * Last known playback position in milliseconds, saved on pause and read by continuePlay.
     */
    private int position = 0;
    private int bufferSizeInBytes;

    public PlaySound() {
        // Uses the smallest buffer the platform allows for this rate and format.
        this.bufferSizeInBytes = AudioTrack.getMinBufferSize(22050,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
                AudioTrack.MODE_STREAM);
    }

    public PlaySound(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Returns false on an instance built with a MediaPlayer, since only the other constructor
     * creates audioTrack.
     */
    public boolean play(byte[] bytedata) {
        boolean ret = false;
        if (this.audioTrack != null) {
            this.audioTrack.play();
            this.audioTrack.write(bytedata, 0, bytedata.length);
            ret = true;
        }
        return ret;
    }

    /**
     * Returns false when the file is missing or any step throws; requires the MediaPlayer
     * constructor.
     */
    public boolean play(String path) {
        boolean ret = false;
        File file = new File(path);
        if (file.exists()) {
            // Resetting first lets the player take a new data source after an earlier play.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                totalTime = mediaPlayer.getDuration();
                ret = true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException==" + e.toString());
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException==" + e.toString());
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException==" + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "IOException==" + e.toString());
            }
        }
        return ret;
    }

    /**
     * The first call pauses and saves the position, and the next resumes. Returns true when now
     * paused, and false when there is no player.
     */
    public Boolean pause() {
        if (mediaPlayer != null) {
            if (pauseflag) {
                mediaPlayer.start();
                pauseflag = false;
            } else {
                // 播放中
                boolean isPlaying = mediaPlayer.isPlaying();
                Log.d("Kevin", "mediaPlayer.isPlaying() : " + isPlaying);
                if (isPlaying) {
                    Log.d("Kevin", "pauseSound1");
                    position = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                }
                // Set even when nothing was playing, so the next call goes to start().
                pauseflag = true;
            }
        } else {
            return false;
        }
        return pauseflag;
    }

    public void continuePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            Log.d("bb", "position=" + position);
            mediaPlayer.start();
            pauseflag = false;
        }

    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            pauseflag = false;
        }
    }

    public int getTotalTime() {
        // Converts milliseconds to whole seconds, e.g. 65400 ms gives 65.
        return totalTime / 1000;
    }

    /**
     * While not playing, returns the last saved position instead of querying the player.
     */
    public int getPosition() {
        if (mediaPlayer.isPlaying()) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Prepared callback that starts playback and clears the pause flag once the player is ready.
     */
    public class playlistener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer arg) {
            mediaPlayer.start();
            pauseflag = false;
        }
    }
}
