package com.galnovex.chaoke.base.esn.task;

import android.content.Context;

/**
 * Loads one page of stored items: those below mMaxId (the "more" id) from mStartTime on. It also
 * carries whether the page is to be refreshed from the server afterwards, and how many items are
 * unread.
 */
public abstract class JobQueueAsyncTaskLoader extends MAsyncTaskLoader<Object> {

    protected int mMaxId;
    protected long mStartTime;
    protected boolean mNeedRefresh;
    protected int mNoReadNum;

    public JobQueueAsyncTaskLoader(Context context, int maxId, long startTime, boolean needRefresh) {
        this(context, maxId, startTime, needRefresh, 0);
    }

    public JobQueueAsyncTaskLoader(Context context, int maxId, long startTime, boolean needRefresh, int noReadNum) {
        super(context);
        mMaxId = maxId;
        mStartTime = startTime;
        mNeedRefresh = needRefresh;
        mNoReadNum = noReadNum;
    }

    public boolean needRefresh() {
        return mNeedRefresh;
    }

    public int getMaxId() {
        return mMaxId;
    }

    public long getStartTime() {
        return mStartTime;
    }
}
