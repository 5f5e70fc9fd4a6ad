/*
 * Holds one shared job queue manager of type d_2, configured with a single consumer and wired to
 * connectivity changes. configureJobManager must be called first; until it succeeds, getJobManager
 * returns null. It builds the configuration, creates the manager, then on a pool thread marks
 * drafts left at status 0 as failed and passes the failed-draft job ids to the manager.
 * NetworkUtilImpl listens for connectivity broadcasts, and every connectivity check has side
 * effects. When online it starts the manager. When offline it stops the manager and fails every
 * running draft, announcing each one by broadcast and by EventBus event.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.d_2;
import com.path.android.jobqueue.network.NetworkEventProvider;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.vo.Draft;

import de.greenrobot.event.EventBus;

import java.util.List;

public class JobManagerWrapper {
    /**
     * Stays null until configureJobManager constructs it; if the constructor throws, the exception
     * is only logged and the field remains null.
     */
    private d_2 jobManager;
    private final String TAG = "JobManagerWrapper";
    private static JobManagerWrapper instance;
    private JobManagerWrapper(){

    }

    /**
     * Lazy double-checked creation; the private constructor does nothing, so the instance is
     * unusable until configureJobManager is called.
     */
    public static JobManagerWrapper getInstance(){
        if (instance == null){
            synchronized (JobManagerWrapper.class){
                if (null == instance){
                    instance = new JobManagerWrapper();
                }
            }
        }

        return instance;
    }

    /**
     * 配置任务管理器
     */
    public void configureJobManager(Context context) {
        // Debug logging is always on, and messages go to Log under the JOBS tag after
        // String.format expands the args; the builder chain below pins the consumer count at
        // exactly one.
        Configuration configuration = new Configuration.Builder(context).customLogger(new com.path.android.jobqueue.log.CustomLogger() {
            private static final String TAG = "JOBS";

            @Override
            public boolean isDebugEnabled() {
                return true;
            }

            @Override
            public void d(String text, Object... args) {
                Log.d(TAG, String.format(text, args));
            }

            @Override
            public void e(Throwable t, String text, Object... args) {
                Log.e(TAG, String.format(text, args), t);
            }

            @Override
            public void e(String text, Object... args) {
                Log.e(TAG, String.format(text, args));
            }
        }).minConsumerCount(1).maxConsumerCount(1).loadFactor(10).consumerKeepAlive(120).networkUtil(new NetworkUtilImpl(context))
                .build();

        try{
            jobManager = new d_2(context ,configuration);
        } catch (Exception e){
            EsnLogger.e(TAG,e.getMessage(),e);
        }

        // Runs after the construction attempt because the background task calls methods on
        // jobManager.
        onApplicationCreate();
    }


    public d_2 getJobManager(){
        return jobManager;
    }

    /**
     * Does nothing when no draft is running. Otherwise it stops the manager once, then handles
     * each running draft in turn: it sends a JOB_FAIL broadcast carrying id and mode, sets the
     * draft to status 1, and posts a FailedFeedOrMemailEvent.
     */
    private void stopRunningJob() {
        List<Draft> list = DraftInfo.getRunningDraft();
        if (list.size()>0) {
            jobManager.stop();
            for (Draft draft : list) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.JOB_FAIL");
                intent.putExtra("id", draft.getId());
                intent.putExtra("mode", draft.getType());
                ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);
                // Uses the same status value 1 that onApplicationCreate gives drafts found at 0.
                DraftInfo.updateDraft(draft.getId(), 1);
                EventBus.getDefault().post(new FailedFeedOrMemailEvent(draft.getUuid(), draft.getType(), draft.getId()));
            }
        }

    }

    /**
     * 将状态为 0 的草稿标记为失败，并把失败草稿的任务 id 交给任务管理器
     */
    private void onApplicationCreate(){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The whole recovery step is skipped when getMuserId returns 0.
                if (UserInfoManager.getInstance().getMuserId() != 0 ){
                    // The update comes first, so the failed-draft id query that follows also sees
                    // the drafts that were at status 0.
                    DraftInfo.updateDraftStatus(1, "status =?", new String[]{String.valueOf(0)});
                    jobManager.a(DraftInfo.getFailedDraftJobIds());
                }
            }
        });

    }

    /**
     * Lets the job queue check connectivity and get change notifications; the receiver is
     * registered on the application context, not on the context passed in.
     */
    private class NetworkUtilImpl implements com.path.android.jobqueue.network.NetworkUtil, NetworkEventProvider{
        private NetworkEventProvider.Listener listener;
        public NetworkUtilImpl(Context context) {
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive before the queue has called setListener are dropped.
                    if(listener != null){
                        // Goes through isConnected, so every broadcast also triggers the
                        // stop-or-start side effect there.
                        listener.onNetworkChange(isConnected(context));
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            // When disconnected, stopRunningJob is handed to the thread pool, so isConnected
            // returns without waiting for drafts to be failed. When connected, jobManager.start is
            // called on every check, including repeated ones.
            if(!isConnected){
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        stopRunningJob();
                    }
                });
            }else{
                jobManager.start();
            }
            return isConnected;
        }


        @Override
        public void setListener(NetworkEventProvider.Listener listener) {
            this.listener = listener;
        }
    }
}
