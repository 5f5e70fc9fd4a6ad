// Stand-in for the app's extended android-priority-jobqueue JobManager (obfuscated name d_2): the served JobManager plus the calls the decompiled callers make: a(job[, callback]) adds in the background, a(id)/a(ids) drop queued jobs, a(boolean) stops and b() starts the consumers.
package com.path.android.jobqueue;

import android.content.Context;

import com.path.android.jobqueue.config.Configuration;

import java.lang.reflect.Field;
import java.util.List;

public class d_2 extends JobManager {

    public d_2(Context context, Configuration configuration) {
        super(context, configuration);
    }

    public void a(Job job) {
        addJobInBackground(job);
    }

    public void a(Job job, AsyncAddCallback callback) {
        addJobInBackground(job, callback);
    }

    /** Stops handing jobs to consumers; running jobs finish. */
    public void a(boolean unused) {
        stop();
    }

    public void b() {
        start();
    }

    /** Drops the queued persistent job with that id, if it is still queued. */
    public void a(long jobId) {
        JobQueue queue = persistentQueue();
        synchronized (queue) {
            JobHolder holder = queue.findJobById(jobId);
            if (holder != null) {
                queue.remove(holder);
            }
        }
    }

    public void a(List<Long> jobIds) {
        if (jobIds == null) {
            return;
        }
        for (Long id : jobIds) {
            if (id != null) {
                a(id.longValue());
            }
        }
    }

    /** The served JobManager keeps its persistent queue private. */
    private JobQueue persistentQueue() {
        try {
            Field field = JobManager.class.getDeclaredField("persistentJobQueue");
            field.setAccessible(true);
            return (JobQueue) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
