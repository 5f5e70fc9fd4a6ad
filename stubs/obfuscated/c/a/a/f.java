// Stand-in for the JieCao video player's base view (obfuscated name c.a.a.f): plays a url in a TextureView through the shared MediaPlayer, with a start button (q), a seek bar (r) and the state in j (0 normal, 1 preparing, 2 playing, 5 paused, 6 completed, 7 error). Obfuscated members keep the names the decompiled subclass uses: a(url, screen, objects) sets up, b() starts, h() runs when prepared, i() closes, a(type) reports an event, k() allows seeking, l() redraws the start button, m() asks before playing without Wi-Fi, d()/e()/f() recolour the dialogs' bars.
package c.a.a;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

public abstract class f extends FrameLayout {

    /** Whether the "not on Wi-Fi" question was answered yes in this process. */
    public static boolean g_2;

    private static d sUserAction;
    private static f sCurrent;

    public int j = 0;
    public String n = "";
    public int screen;
    public Object[] objects;
    public ImageView q;
    public SeekBar r;
    public ImageView thumbImageView;
    protected final TextureView textureView;
    private Surface mSurface;
    private boolean mFullscreen;
    private ViewGroup.LayoutParams mNormalParams;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (j == 2) {
                onProgress(getCurrentPositionSafe(), getDuration());
                mHandler.postDelayed(this, 300);
            }
        }
    };

    public f(Context context) {
        super(context);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        }
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                if (sCurrent == f.this) {
                    a_2.a().e.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        q = new ImageView(context);
        q.setImageResource(android.R.drawable.ic_media_play);
        q.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });
        addView(q, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        r = new SeekBar(context);
        r.setMax(100);
        r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (k() && (j == 2 || j == 5)) {
                    a(5);
                    a_2.a().e.seekTo(seekBar.getProgress() * getDuration() / 100);
                }
            }
        });
        addView(r, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public abstract int getLayoutId();

    public static void setJcUserAction(d userAction) {
        sUserAction = userAction;
    }

    /** Closes the playing player, if any. */
    public static void releaseAll() {
        if (sCurrent != null) {
            f current = sCurrent;
            current.i();
        }
    }

    /** Leaves fullscreen; false when no player was fullscreen. */
    public static boolean backPress() {
        if (sCurrent != null && sCurrent.mFullscreen) {
            sCurrent.quitFullscreen();
            return true;
        }
        return false;
    }

    public boolean setUp(String url, int screen, Object... objects) {
        a(url, screen, objects);
        return true;
    }

    public void a(String url, int screen, Object... objects) {
        this.n = url == null ? "" : url;
        this.screen = screen;
        this.objects = objects;
        setUiWitStateAndScreen(0);
    }

    /** Starts preparing and playing the url. */
    public void b() {
        if (sCurrent != null && sCurrent != this) {
            sCurrent.i();
        }
        sCurrent = this;
        a(0);
        setUiWitStateAndScreen(1);
        a_2.a().prepare(n, mSurface, this);
    }

    /** The media is prepared: playback starts. */
    public void h() {
        if (sCurrent != this || j != 1) {
            return;
        }
        a_2.a().e.start();
        setUiWitStateAndScreen(2);
    }

    /** Closes this player: playback stops and the view returns to its normal state. */
    public void i() {
        if (sCurrent == this) {
            a_2.a().release();
            sCurrent = null;
        }
        setUiWitStateAndScreen(0);
    }

    void onAutoCompletion() {
        a(6);
        onProgress(getDuration(), getDuration());
        setUiWitStateAndScreen(6);
    }

    void onError() {
        setUiWitStateAndScreen(7);
    }

    /** Reports an event to the listener set with setJcUserAction. */
    public void a(int type) {
        if (sUserAction != null && sCurrent == this) {
            sUserAction.onEvent(type, n, screen, objects);
        }
    }

    /** Whether the seek bar may move playback. */
    public boolean k() {
        return true;
    }

    /** Shows the start button for the state. */
    public void l() {
        q.setImageResource(j == 2 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /** Asked before playing off Wi-Fi; plays here. */
    public void m() {
        b();
    }

    protected void d() {
    }

    protected void e() {
    }

    protected void f() {
    }

    protected void setCustomColor(String color) {
    }

    protected void onProgress(int position, int duration) {
        if (duration > 0) {
            r.setProgress((int) (position * 100L / duration));
        }
    }

    public void setUiWitStateAndScreen(int state) {
        j = state;
        thumbImageView.setVisibility(state == 0 || state == 1 || state == 6 ? VISIBLE : GONE);
        mHandler.removeCallbacks(mProgressTicker);
        if (state == 2) {
            mHandler.post(mProgressTicker);
        }
        l();
    }

    public int getDuration() {
        try {
            return a_2.a().e.getDuration();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private int getCurrentPositionSafe() {
        try {
            return a_2.a().e.getCurrentPosition();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private void onStartClick() {
        if (j == 0 || j == 6 || j == 7) {
            if (!n.startsWith("file") && !n.startsWith("/") && !e.a(getContext()) && !g_2) {
                m();
            } else {
                b();
            }
        } else if (j == 2) {
            a(3);
            a_2.a().e.pause();
            setUiWitStateAndScreen(5);
        } else if (j == 5) {
            a(4);
            a_2.a().e.start();
            setUiWitStateAndScreen(2);
        }
    }

    /** Plays again after an error or from the start. */
    public void retryPlay() {
        if (j == 7 || j == 0 || j == 6) {
            b();
        }
    }

    /** The host went to the background: playback pauses. */
    public void onHostPause() {
        if (j == 2) {
            a(3);
            a_2.a().e.pause();
            setUiWitStateAndScreen(5);
        }
    }

    /** Fills the parent with the player. */
    public void startFullscreen() {
        if (mFullscreen) {
            return;
        }
        mFullscreen = true;
        mNormalParams = getLayoutParams();
        a(7);
        if (mNormalParams != null) {
            ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(mNormalParams);
            full.width = ViewGroup.LayoutParams.MATCH_PARENT;
            full.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (mNormalParams instanceof FrameLayout.LayoutParams) {
                full = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            setLayoutParams(full);
        }
    }

    private void quitFullscreen() {
        mFullscreen = false;
        a(8);
        if (mNormalParams != null) {
            setLayoutParams(mNormalParams);
        }
    }
}
