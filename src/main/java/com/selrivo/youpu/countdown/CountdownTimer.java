/*
 * A process-wide one-second countdown. start sends the first tick and posts tickRunnable on the
 * main Handler; each run decrements remaining, reposts itself one second later and ticks again,
 * until remaining reaches 1 or less and onFinish fires. cancel removes pending runs without
 * notifying the listener. The listener, running flag and remaining count are shared, so a single
 * countdown runs at a time.
 */
package com.selrivo.youpu.countdown;

import android.os.Handler;

public class CountdownTimer {
    public interface CountdownListener {
        void onFinish();

        void onTick(int countTime);
    }

    private static volatile CountdownTimer instance = null;

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, and all ticks run
     * there.
     */
    private Handler handler = new Handler();

    private CountdownListener listener;

    private boolean running;

    private int remaining;

    /**
     * For start(3) the ticks are 3 and then 2 right away, 1 a second later, and onFinish a second
     * after that, with remaining left at -1.
     */
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            if (CountdownTimer.this.remaining <= 1) {
                CountdownTimer.this.remaining = -1;
                handler.removeCallbacks(this);
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                running = true;
                CountdownTimer.this.handler.postDelayed(this, 1000L);
                CountdownTimer.this.remaining--;
                if (listener != null) {
                    listener.onTick(CountdownTimer.this.remaining);
                }
            }
        }
    };

    private CountdownTimer() {

    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            synchronized (CountdownTimer.class) {
                instance = new CountdownTimer();
            }
        }
        return instance;
    }


    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }


    /**
     * A call made while running is ignored; zero or a negative value calls onFinish at once
     * without any tick.
     */
    public void start(int sec) {
        if (!isRunning()) {
            this.remaining = sec;
            if (this.remaining > 0) {
                if (this.listener != null) {
                    this.listener.onTick(sec);
                }

                this.running = true;
                this.handler.post(this.tickRunnable);
            } else {
                this.running = false;
                if (this.listener != null) {
                    this.listener.onFinish();
                }

            }
        }
    }


    /**
     * Stops pending ticks without calling onFinish; remaining keeps its last value.
     */
    public void cancel() {
        this.running = false;
        this.handler.removeCallbacks(this.tickRunnable);
    }


    public boolean isRunning() {
        return this.running;
    }

    public int getRemaining() {
        return remaining;
    }
}
