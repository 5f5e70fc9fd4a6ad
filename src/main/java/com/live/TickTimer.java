/*
 * Calls the current listener's onTick on a background thread, then sleeps intervalMs, and repeats
 * until the thread is interrupted. start makes a new thread on each call; stop clears the
 * listener, interrupts that thread and joins it.
 */
package com.live;

/**
 * 心跳计时器
 */
public class TickTimer implements Runnable {
    private Thread thread;
    private TickListener listener = null;
    private long intervalMs;

    public TickTimer(long tickms) {
        this.intervalMs = tickms;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Reading the field once into a local means that stop() clearing it between the
                // check and the call cannot lead to a call on null.
                TickListener current = listener;
                if (current != null) {
                    current.onTick();
                }
                Thread.sleep(intervalMs);
            }
        } catch (InterruptedException e) {
            // 被中断时结束循环
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        listener = null;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public interface TickListener {
        void onTick();
    }
}
