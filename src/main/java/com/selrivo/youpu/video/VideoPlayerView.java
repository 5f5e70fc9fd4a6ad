/*
 * Extends h with a settable progress color, a switch for seeking, and a confirm dialog before some
 * calls to b. The three-argument a reads objects[1] as the seek flag, which enables r and is what
 * k returns, and objects[2] as a color string. setCustomColor parses that string and replaces the
 * progress layer of the progress drawables of V and r, and the d, e and f overrides do the same
 * for ak, ao and af and recolor ag's text. extraProgress holds a position that h seeks to after
 * its parent's work.
 */
package com.selrivo.youpu.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.view.Gravity;

import c.a.a.a_2;
import c.a.a.e;
import c.a.a.f;
import c.a.a.h;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.CustomDialog;

public class VideoPlayerView extends h {

    // 控制是否支持拖动seekbar
    private boolean seekEnabled;
    // 进度条颜色
    private int progressColor;
    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    public void a(String url, int screen, Object... objects) {
        super.a(url, screen, objects);
        // objects must hold at least three entries, a Boolean at index 1 and a color String at
        // index 2, or the index or casts fail. Index 0 is not read here.
        this.seekEnabled = (boolean) objects[1];
        r.setEnabled(seekEnabled);
        setCustomColor((String) objects[2]);
    }



    /**
     * 准备播放视频
     */
    public void playWithNetworkCheck() {
        //如果不是file类型，检查网络
        if (!n.startsWith("file")) {
            // 如果没有使用wifi
            if (!e.a(getContext())) {
                // Once a confirm click, here or in m, sets f.g_2 to true, later calls skip the
                // dialog and run b directly.
                if (!f.g_2) {
                    // 提示非wifi弹窗，确认后再播放
                    showNotWifiDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            b();
                            f.g_2 = true;
                        }
                    });
                }else{
                    b();
                }
            }else{
                b();
            }
        }else{
            b();
        }
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    protected void setCustomColor(String color) {
        super.setCustomColor(color);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. "#00000000"
        // parses to 0, which the checks below treat as no color set.
        progressColor = Color.parseColor(color);
        applyProgressColor();
    }

    /**
     * Replaces only the android.R.id.progress layer, so the other layers keep their look. Each
     * progress drawable must be a LayerDrawable, or the cast throws.
     */
    public void applyProgressColor() {
        if (progressColor != 0) {
            if (V != null) {
                ((LayerDrawable) V.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, createClipDrawable(progressColor));
            }
            if (r != null) {
                ((LayerDrawable) r.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, createClipDrawable(progressColor));
            }
        }
    }

    @Override
    protected void d() {
        // Like e and f, this does nothing while progressColor is 0, that is, before setCustomColor
        // has parsed a color or when the color parsed to 0.
        if (progressColor != 0 && ak != null) {
            ((LayerDrawable) ak.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, createClipDrawable(progressColor));
        }
    }

    @Override
    protected void e() {
        if (progressColor != 0 && ao != null) {
            ((LayerDrawable) ao.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, createClipDrawable(progressColor));
        }
    }

    @Override
    protected void f() {
        if (progressColor != 0) {
            if (af != null) {
                ((LayerDrawable) af.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, createClipDrawable(progressColor));
            }
            if (ag != null) {
                ag.setTextColor(progressColor);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.yy_video_layout;
    }

//--------------------------------视频播放控制功能分割线--------------------------------------

    public int extraProgress;



    /**
     * For j of 2, 3 or 5, returns the position from a_2.a().e. If that throws, control falls to
     * the case 6 path and returns getDuration. A j of 6 returns getDuration directly, and any
     * other value returns 0.
     */
    public int getCurrentProgress() {
        switch (j) {
            case 2:
            case 3:
            case 5:
                try {
                    return a_2.a().e.getCurrentPosition();
                } catch (Exception e) {
                    break;
                }
            case 6:
                break;
            default:
                return 0;
        }
        return getDuration();

    }

    public void setExtraProgress(int progress) {
        this.extraProgress = progress;
    }

    /**
     * -1 means no pending seek, but the field starts at 0, so a call without setExtraProgress
     * seeks to 0. After seeking, V is set to a percentage of getDuration, with a duration of 0
     * treated as 1: 30000 of 120000 gives 25, and a result of 0 leaves V untouched. extraProgress
     * times 100 exceeds the int range above 21474836.
     */
    public void seekToExtraProgress() {
        if (this.extraProgress != -1) {
            a_2.a().e.seekTo(extraProgress);
            // 更新进度条
            int duration = getDuration();
            int position = extraProgress * 100 / (duration == 0 ? 1 : duration);
            if (position != 0) {
                V.setProgress(position);
            }
        }
    }

    @Override
    public void h() {
        super.h();
        seekToExtraProgress();
    }

    @Override
    public void i() {
        // 只在播放中或暂停状态时触发
        if (j == 2 || j == 5) {
            a(13);
        }
        super.i();

    }

    /**
     * 正在播放时暂停
     */
    public void pauseIfPlaying() {
        // Only acts when j is 2. confirmAndStartPlayback calls this before its dialog, and that
        // dialog's confirm button reverses it with a(4), start and UI state 2.
        if (j == 2) {
            a(3);
            a_2.a().e.pause();
            setUiWitStateAndScreen(5);
        }
    }

    /**
     * 是否支持拖动进度条
     */
    @Override
    public boolean k() {
        return seekEnabled;
    }

    /**
     * 显示自定义UI
     */
    @Override
    public void l() {
        // Sets q's image and tv_error's visibility from j. 2 shows the pause selector, 7 shows
        // rotate_loading with the error text visible, and any other value shows the play selector.
        if (j == 2) {
            q.setImageResource(R.drawable.jc_click_pause_selector);
            findViewById(R.id.tv_error).setVisibility(GONE);
        } else if (j == 7) {
            q.setImageResource(R.drawable.rotate_loading);
            findViewById(R.id.tv_error).setVisibility(VISIBLE);
        } else {
            q.setImageResource(R.drawable.jc_click_play_selector);
            findViewById(R.id.tv_error).setVisibility(GONE);
        }
    }

    @Override
    public void m() {
        // Same confirm action as in playWithNetworkCheck, but the dialog is shown without checking
        // f.g_2.
        showNotWifiDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                b();
                f.g_2 = true;
            }
        });
    }

    public void confirmAndStartPlayback() {
        //不是本地文件时，暂停并提示确认后继续播放
        if (!n.startsWith("file") && !n.startsWith("/")) {
            pauseIfPlaying();
            showNotWifiDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    a(4);
                    a_2.a().e.start();
                    setUiWitStateAndScreen(2);
                }
            });

        }

    }

    /**
     * The positive button runs the given listener, which must dismiss the dialog itself; the
     * negative button only dismisses it.
     */
    private void showNotWifiDialog(DialogInterface.OnClickListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm),
                listener);
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Builds a new drawable on each call, so separate progress bars never share one clip drawable.
     */
    private Drawable createClipDrawable(@ColorInt int color) {
        // 进度部分用 ClipDrawable 封装，按进度水平裁剪
        ShapeDrawable shapeDrawable = createColorShape(color);
        return new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    private ShapeDrawable createColorShape(@ColorInt int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        setShapeColor(drawable, color);
        return drawable;
    }

    private void setShapeColor(ShapeDrawable drawable, int color) {
        drawable.getPaint().setColor(color);
    }


}
