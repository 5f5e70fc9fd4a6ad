/*
 * Schedules one-off JobScheduler jobs for EsnSchedulerService and routes the service's status
 * messages back to per-job listeners. Each addJob call prefixes the shared key names with the
 * package name and starts the service with a Messenger wrapping this singleton's handler. It then
 * takes the next job id, stores the listener under it, and schedules the job with a 5-second
 * minimum latency, a 60-second deadline and a 6000 ms work duration. The handler looks up the
 * listener by the job id in each message. A start message calls onStartJob, which the public
 * variant uses to run a Runnable on CommonThreadPoolExecutor; a stop message calls onStopJob and
 * removes the entry.
 */
package com.galnovex.chaoke.base.esn.util.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;

import java.util.HashMap;
import java.util.Map;

public class SchedulerManager {
    private static final String TAG = SchedulerManager.class.getSimpleName();
    public static final int MSG_COLOR_START = 1;
    public static final int MSG_COLOR_STOP = 2;
    public static String MESSENGER_INTENT_KEY = ".MESSENGER_INTENT_KEY";
    public static String WORK_DURATION_KEY = ".WORK_DURATION_KEY";

    /**
     * Keyed by job id; an entry lives from scheduling until the stop message for that id arrives.
     */
    private Map<Integer, EsnSchedulerListener> map = new HashMap<Integer, EsnSchedulerListener>();

    /**
     * The default Handler constructor binds to the looper of the thread that first creates the
     * singleton, so service messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the Integer job id sent by the service, so boxed equality matches the map
            // keys; ids with no entry, including ones already stopped, are ignored.
            EsnSchedulerListener listener = map.get(msg.obj);
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COLOR_START:
                    listener.onStartJob(msg.obj);
                    break;
                case MSG_COLOR_STOP:
                    listener.onStopJob(msg.obj);
                    map.remove(msg.obj);
                    break;
            }
        }
    };

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SchedulerManager sInstance;

    private SchedulerManager() {
    }

    public static SchedulerManager getInstance() {
        if (sInstance == null) {
            synchronized (SchedulerManager.class) {
                if (sInstance == null) {
                    sInstance = new SchedulerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds the last id handed out; it starts at 0, so the first job gets id 1.
     */
    private int mJobId;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addJob(Context context, EsnSchedulerListener listener) {
        // Both keys are static and read by the service in the same process; the startsWith check
        // prefixes them only once, e.g. package a.b turns the first key into
        // a.b.MESSENGER_INTENT_KEY.
        if (!MESSENGER_INTENT_KEY.startsWith(context.getPackageName())) {
            MESSENGER_INTENT_KEY = context.getPackageName() + MESSENGER_INTENT_KEY;
        }
        if (!WORK_DURATION_KEY.startsWith(context.getPackageName())) {
            WORK_DURATION_KEY = context.getPackageName() + WORK_DURATION_KEY;
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Intent startServiceIntent = new Intent(context, EsnSchedulerService.class);
        Messenger messengerIncoming = new Messenger(handler);
        startServiceIntent.putExtra(MESSENGER_INTENT_KEY, messengerIncoming);
        // The messenger reaches the service through this start intent because a PersistableBundle,
        // the only extras a JobInfo carries, cannot hold a Messenger.
        context.startService(startServiceIntent);
        ComponentName service = new ComponentName(context, EsnSchedulerService.class);
        // Worked case: when mJobId is Integer.MAX_VALUE - 1, adding 1 gives MAX_VALUE, and the
        // modulo turns that into 0.
        mJobId = (mJobId + 1) % Integer.MAX_VALUE;
        // The listener is stored before scheduling so it is present when the start message
        // arrives; a reused id overwrites the older listener.
        map.put(mJobId, listener);
        Log.i(TAG, "add the job:" + mJobId);
        //传送参数给service
        PersistableBundle extras = new PersistableBundle();
        // The service reads this as how many milliseconds to keep the job open before sending stop
        // and finishing it.
        extras.putLong(WORK_DURATION_KEY, 6000);
        //延迟执行service
        jobScheduler.schedule(new JobInfo.Builder(mJobId, service)
                .setMinimumLatency(5 * 1000)//至少任务执行延迟5秒
                .setOverrideDeadline(1000 * 60)//1分钟内，这个过程中回调onstartjob方法
                .setExtras(extras)
                .build());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void addJob(Context context, final Runnable runnable) {
        addJob(context, new EsnSchedulerListener() {
            @Override
            public void onStartJob(Object job) {
                Log.i(TAG, "start the job:" + job);
                // The work goes to the pool so it does not run on the handler's thread.
                CommonThreadPoolExecutor.getInstance().execute(runnable);
            }

            @Override
            public void onStopJob(Object job) {
                Log.i(TAG, "stop the job:" + job);
            }
        });
    }

}
