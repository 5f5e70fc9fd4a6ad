/*
 * Runs as the JobScheduler-driven service that reports each job's start and stop back to the
 * scheduling side through a Messenger. A started job stays open for the duration read from its
 * extras. A posted runnable then sends a stop message and finishes the job without rescheduling.
 * Reporting works only after onStartCommand has stored the messenger. Until then every status
 * message is dropped with a log line.
 */
package com.galnovex.chaoke.base.esn.util.scheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.util.Log;

/**
 * The service which handles the scheduling jobs.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class EsnSchedulerService extends JobService {

    private static final String TAG = EsnSchedulerService.class.getSimpleName();
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    /**
     * Started by SchedulerManager, which passes the messenger used to report job status back.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The messenger is kept in a field so that later onStartJob and onStopJob calls on this
        // instance can report back; each new start command replaces it.
        messenger = (Messenger) intent.getParcelableExtra(SchedulerManager.MESSENGER_INTENT_KEY);
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        sendMessage(SchedulerManager.MSG_COLOR_START, params);

        // SchedulerManager puts 6000 here, so a job stays open about 6 seconds before the stop
        // message; a missing key reads as 0 and the runnable is posted with no delay.
        long duration = params.getExtras().getLong(SchedulerManager.WORK_DURATION_KEY);
        // The no-argument Handler binds to the calling thread's looper, so the runnable runs on
        // the same thread that delivered onStartJob.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                sendMessage(SchedulerManager.MSG_COLOR_STOP, params);
                // Passing false tells the scheduler the job completed and must not be rescheduled.
                jobFinished(params, false);
            }
        };
        handler.postDelayed(r, duration);
        Log.i(TAG, "on start job: " + params.getJobId());
        // Return true as there's more work to be done with this job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "on stop job: " + params.getJobId());
        // Reporting stop here as well lets the manager drop its listener even when the system cuts
        // the job short before the delayed runnable fires.
        sendMessage(SchedulerManager.MSG_COLOR_STOP, params);
        // Return false to drop the job.
        return false;
    }

    /**
     * Send job status back to the scheduler manager.
     */
    private void sendMessage(int messageId, JobParameters params) {
        // Messenger is null when the scheduler binds the service without it having been started
        // through onStartCommand.
        if (messenger == null) {
            Log.i(TAG, "Service is bound, not started. There's no callback to send a message to.");
            return;
        }
        Log.i(TAG, "send job message job:" + params.getJobId());
        Message m = new Message();
        m.what = messageId;
        // The job id is boxed into an Integer, which the manager uses directly as its listener map
        // key.
        m.obj = params.getJobId();
        try {
            messenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
