// Stand-in for the app's extended android-priority-jobqueue JobManager (obfuscated name d_2): the served JobManager plus what it lacks: a(id)/a(ids) drop queued jobs.
package com.path.android.jobqueue;

import android.content.Context;

import com.path.android.jobqueue.config.Configuration;

import java.lang.reflect.Field;
import java.util.List;

public class d_2 extends JobManager {

    public d_2(Context context, Configuration configuration) {
        super(context, configuration);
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
