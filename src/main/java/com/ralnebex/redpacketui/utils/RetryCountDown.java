/*
 * Counts down on a TextView once per second and keeps the view unclickable while any seconds
 * remain. When the count runs out it restores defaultText and resets the duration to 60 seconds.
 * Calling run again cancels the old timer first.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * 通过 Runnable 启动 CountDownTimer
 */
public class RetryCountDown implements Runnable {

    private TextView textView;
    private Context context;
    /**
     * onTick overwrites this with the remaining time. A later run therefore resumes from where the
     * last countdown stopped, unless the countdown finished.
     */
    private long countdownMillis = 60000L; //默认60秒
    private String defaultText; //重新获取
    private CountDownTimer timer;

    public RetryCountDown(Context context, TextView view, String defaultText) {
        this.context = context;
        this.textView = view;
        this.defaultText = defaultText;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Takes effect on the next run; while a timer is running, each tick overwrites the value.
     */
    public void setCountdownMillis(long millis) {
        this.countdownMillis = millis;
    }

    public long getCountdownMillis() {
        return countdownMillis;
    }

    @Override
    public void run() {
        cancelTimer();
        // The extra millisecond makes the first tick see, for example, 60001 ms, which shows 60 -
        // 1 = 59.
        timer = new CountDownTimer(this.countdownMillis + 1L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownMillis = millisUntilFinished;
                int i = (int) ((millisUntilFinished / 1000) - 1);
                if (i > 0) {
                    textView.setClickable(false);
                    // The retry_str resource is a format string that receives the remaining
                    // seconds as a string.
                    String hint = String.format(context.getString(R.string.retry_str), "" + i);
                    textView.setText(hint);
                } else {
                    textView.setClickable(true);
                    textView.setText(defaultText);
                    countdownMillis = 60000L;
                }
            }

            @Override
            public void onFinish() {
                textView.setClickable(true);
                textView.setText(defaultText);
                countdownMillis = 60000L;
            }
        }.start();
    }
}
