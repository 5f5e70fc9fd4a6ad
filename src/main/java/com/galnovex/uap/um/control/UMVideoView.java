/*
 * Plays a video from a web URL, a packaged asset or a file path onto a SurfaceView, with a seek
 * bar and a translucent three-button bar drawn over its bottom edge. String properties arrive
 * through setProperty: src, loop, controls, autoplay and stop are handled here, and every other
 * key goes to a ThirdControl, as do events and attribute sets. The MediaPlayer lives as long as
 * the surface: surfaceCreated builds one and loads mSrc into it, and surfaceDestroyed releases it.
 * A src set before the surface exists is therefore only stored. Once a player is prepared, a
 * background thread copies its position into the seek bar.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;

public class UMVideoView extends FrameLayout implements SurfaceHolder.Callback, UMControl {

    private MediaPlayer player;
    private String mSrc;
    private SurfaceHolder surfaceHolder;
    protected ThirdControl mControl = new ThirdControl(this);
    private SurfaceView surface;
    /**
     * Set to the playback position in surfaceDestroyed, but surfaceCreated resets any positive
     * value to 0, so a recreated surface plays from the start.
     */
    private int currentPosition = 0;
    private LinearLayout bottom_layout = null;
    private ImageView ahead_btn = null, next_btn = null, play_btn = null;
    /**
     * The icons show the action the play button will take next: playItem, shown while playing, is
     * the pause image, and pauseItem is the play image.
     */
    private Drawable aheadItem = BitmapUtil.getDrawableFromSrc("", "apollo_holo_dark_prev.png");
    private Drawable playItem = BitmapUtil.getDrawableFromSrc("", "apollo_holo_dark_pause.png");
    private Drawable pauseItem = BitmapUtil.getDrawableFromSrc("", "apollo_holo_dark_play.png");
    private Drawable nextItem = BitmapUtil.getDrawableFromSrc("", "apollo_holo_dark_next.png");
    private SeekBar seekBar = null;
    /**
     * Applied to each new player in setPlaySrc, and to the live player when the "loop" key
     * arrives.
     */
    private Boolean mLoop = false;
    /**
     * Decides whether onPrepared and setPlaySrc start playback; the first "autoplay" property sets
     * it.
     */
    private boolean isAutoPlay = false;
    private Context mContent;
    private boolean isPlaying;
    int position;

    public UMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = context;
        initView();
    }

    /**
     * This constructor and the AttributeSet one build the child views. The defStyle constructor
     * leaves surface, seekBar and the buttons null.
     */
    public UMVideoView(Context context) {
        super(context);
        mContent = context;
        initView();
    }

    public UMVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the view to fill its parent. Any other orientation reapplies the
        // width and height stored in ThirdControl, since getProperty passes those keys through to
        // it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(rl);
        } else {
            setProperty("width", getProperty("width"));
            setProperty("height", getProperty("height"));
        }
    }

    private void initView() {
        surface = new SurfaceView(mContent);
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions needed push-buffer surfaces for MediaPlayer output; newer ones
        // set the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        seekBar = new SeekBar(mContent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Progress is in milliseconds because onPrepared sets the maximum to the duration.
                // The drag is applied whether playing or paused.
                int progress = seekBar.getProgress();
                if (player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        bottom_layout = new LinearLayout(mContent);
        // The button bar is 100 px tall and sits at the bottom. The seek bar's bottom margin of
        // 100 (below) places it just above the bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        LayoutParams seekLayout = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        seekLayout.bottomMargin = 100;
        seekLayout.gravity = Gravity.BOTTOM;
        layoutParams.gravity = Gravity.BOTTOM;
        // Weight 1 on each of the three buttons splits the bar's width equally.
        layoutParams2.weight = 1;
        bottom_layout.setLayoutParams(layoutParams);
        bottom_layout.setBackgroundColor(android.graphics.Color.BLACK);
        bottom_layout.setAlpha(0.7f);

        ahead_btn = new ImageView(mContent);
        ahead_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        play_btn = new ImageView(mContent);
        play_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing switches the button to the play icon and starting switches it to the
                // pause icon. With no player yet, a tap does nothing.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    play_btn.setImageDrawable(pauseItem);
                } else {
                    if (player != null) {
                        player.start();
                        play_btn.setImageDrawable(playItem);
                    }
                }
            }
        });
        next_btn = new ImageView(mContent);
        next_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        bottom_layout.addView(ahead_btn,
                layoutParams2);
        bottom_layout.addView(play_btn,
                layoutParams2);
        bottom_layout.addView(next_btn,
                layoutParams2);
        ahead_btn.setImageDrawable(aheadItem);
        next_btn.setImageDrawable(nextItem);
        play_btn.setImageDrawable(playItem);

        // Children are added in this order so the seek bar and button bar draw over the video
        // surface.
        this.addView(surface, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(seekBar, seekLayout);
        this.addView(bottom_layout, layoutParams);

        // Every other tap on the video toggles the controls
        surface.setOnClickListener(new OnClickListener() {

            // Starting at 1 makes the first tap hide the controls: 1 is odd, so they become GONE.
            // The second tap (2, even) shows them again.
            private int clickCount = 1;

            @Override
            public void onClick(View v) {

                if (clickCount % 2 == 0) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                } else {
                    bottom_layout.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                }
                clickCount++;

            }
        });
    }

    @Override
    public void setup() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setProperty(String strKey, String strValue) {
        if (strKey.equalsIgnoreCase("src")) {
            // The value is run through the activity's parseExpr, so the context must be a
            // UMActivity or this cast throws.
            mSrc = ((UMActivity) this.getContext()).parseExpr(strValue);
            // The new source is loaded at once when a player exists.
            // Otherwise mSrc is just stored and loaded when the surface is created.
            if (isAutoPlay && player != null && player.isPlaying()) {
                // While autoplaying, the running player is dropped, and surfaceCreated is called
                // directly to build a fresh player for the new mSrc.
                player.stop();
                player.release();
                player = null;

                surfaceCreated(surfaceHolder);
            } else {
                if (player != null) {
                    // reset returns the player to its idle state, which setDataSource in
                    // setPlaySrc requires.
                    player.reset();
                    setPlaySrc();
                }
            }
        } else if (strKey.equalsIgnoreCase("loop")) {
            mLoop = true;

            if (player != null) {
                player.setLooping(mLoop);
            }
        } else if (strKey.equalsIgnoreCase("controls")) {
            // Only the value "controls" shows the button bar; any other value hides it. The seek
            // bar's visibility is not touched.
            if ("controls".equalsIgnoreCase(strValue)) {
                bottom_layout.setVisibility(View.VISIBLE);
            } else {
                bottom_layout.setVisibility(View.GONE);
            }
        } else if (strKey.equalsIgnoreCase("autoplay")) {
            // On the first "autoplay" key the source is loaded before the flag is set, so that
            // load does not start playback itself. Later keys go through the play button's toggle
            // first and then load again.
            if (isAutoPlay) {
                play_btn.callOnClick();
                setPlaySrc();
            } else {
                setPlaySrc();
                isAutoPlay = true;
            }
        } else if (strKey.equalsIgnoreCase("stop")) {
            if (player != null && player.isPlaying()) {
                // Pausing rather than stopping leaves the player prepared, so the play button can
                // resume it. The key is still forwarded to ThirdControl.
                player.pause();
                play_btn.setImageDrawable(pauseItem);
            }
            mControl.setProperty(strKey, strValue);
        } else {
            mControl.setProperty(strKey, strValue);
        }

    }

    @Override
    public void setProperty(UMAttributeSet umAttrs) {

        mControl.setProperty(umAttrs);
    }

    @Override
    public String getProperty(String strKey) {
        if (strKey.equalsIgnoreCase("src")) {
            return mSrc;
        } else if (strKey.equalsIgnoreCase("loop")) {
            // Returns "true" or "false"; autoplay below is returned in the same form.
            return mLoop.toString();
        } else if (strKey.equalsIgnoreCase("autoplay")) {
            return isAutoPlay + "";
        } else {
            return mControl.getProperty(strKey);
        }
    }

    @Override
    public void setEvent(String name, OnEventListener onevent) {

        mControl.setEvent(name, onevent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Each surface gets its own player, bound to the holder the surface callback was
        // registered on.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isAutoPlay) {
                    player.start();
                }
                // The seek bar's maximum is the duration in milliseconds, so its progress uses the
                // same units as seekTo and getCurrentPosition.
                player.seekTo(0);
                seekBar.setMax(player.getDuration());
                // Updates the seek bar from the playback position every 500 ms
                new Thread() {
                    public void run() {
                        try {
                            isPlaying = true;
                            while (isPlaying) {
                                int current = player.getCurrentPosition();
                                seekBar.setProgress(current);
                                sleep(500);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isPlaying = false;
                    }

                }.start();

            }

        });

        if (currentPosition > 0) {
            currentPosition = 0;
        }
        setPlaySrc();
    }

    private void setPlaySrc() {
        try {
            // The source is chosen by prefix. Anything starting with "http" (which includes https)
            // is streamed with prepareAsync, so the UI thread does not wait for the network;
            // assets and files are prepared synchronously.
            if (mSrc.toLowerCase().startsWith("http")) {
                player.setDataSource(mSrc);
                player.setLooping(mLoop);
                player.prepareAsync();
            } else if (mSrc.toLowerCase().startsWith("file:///android_asset/")) {
                String realPath = mSrc.substring("file:///android_asset/".length());
                AssetFileDescriptor fd = this.getContext().getAssets().openFd(realPath);
                try {
                    player.setDataSource(
                            fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // MediaPlayer does not take ownership of the descriptor, so it is closed as
                    // soon as setDataSource returns.
                    fd.close();
                }
                player.setLooping(mLoop);
                player.prepare();
            } else {
                // Any other value is a path that ThirdControl.getFile resolves against the
                // context.
                File file = ThirdControl.getFile(getContext(), mSrc);
                player.setDataSource(file.getAbsolutePath());
                player.setLooping(mLoop);
                player.prepare();
            }
            if (isAutoPlay) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null && player.isPlaying()) {
            // The position is captured before stop, because a stopped player must be prepared
            // again before it reports one.
            currentPosition = player.getCurrentPosition();
            player.stop();
        }
        // After release the field is cleared until the next surfaceCreated creates a new player.
        player.release();
        player = null;
    }

    @Override
    public String getAllProperty() {
        // Every property is held by ThirdControl, so its string form stands for the whole set.
        return mControl.toString();
    }
}
