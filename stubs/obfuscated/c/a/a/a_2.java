// Stand-in for the JieCao video player's media manager (obfuscated name c.a.a.a_2): one shared MediaPlayer (field e) that plays the current player's url and reports back to it on the main thread.
package c.a.a;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class a_2 {

    private static a_2 sInstance;

    public MediaPlayer e = new MediaPlayer();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized a_2 a() {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    /** Starts preparing the url for the player; its h() runs when playback can start. */
    void prepare(String url, Surface surface, final f player) {
        release();
        e = new MediaPlayer();
        e.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        player.h();
                    }
                });
            }
        });
        e.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        player.onAutoCompletion();
                    }
                });
            }
        });
        e.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        player.onError();
                    }
                });
                return true;
            }
        });
        try {
            e.setDataSource(url);
            if (surface != null) {
                e.setSurface(surface);
            }
            e.prepareAsync();
        } catch (Exception ex) {
            player.onError();
        }
    }

    void release() {
        try {
            e.release();
        } catch (RuntimeException ignored) {
            // already released
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
