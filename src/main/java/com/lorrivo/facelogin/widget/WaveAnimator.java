package com.lorrivo.facelogin.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a WaveView's waves endlessly while started.
 */
public class WaveAnimator {
    private final ObjectAnimator animator;

    public WaveAnimator(WaveView waveView) {
        animator = ObjectAnimator.ofFloat(waveView, "waveShift", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void cancel() {
        animator.cancel();
    }
}
