package com.galnovex.chaoke.base.esn.util.scheduler;

/**
 * Told when a scheduled job starts and stops.
 */
public interface EsnSchedulerListener {
    void onStartJob(Object job);

    void onStopJob(Object job);
}
