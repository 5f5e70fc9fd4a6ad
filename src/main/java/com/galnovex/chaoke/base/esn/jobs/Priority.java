package com.galnovex.chaoke.base.esn.jobs;

/**
 * Priorities of the app's background jobs.
 */
public class Priority {

    public static final int MID = 500;
}
