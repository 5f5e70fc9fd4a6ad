/*
 * Turns job status broadcasts into short-lived status-bar notifications. onReceive reads the mode,
 * id and error extras. It picks the notification text from Draft according to the action (failure,
 * sending, success or schedule clash) and posts it under the job id, so a later broadcast for the
 * same id replaces the earlier notification. The failure-invoke action also shows the error as a
 * toast near the top. Each posted notification is cancelled about three seconds later, and
 * unrecognised actions are ignored.
 */
package com.galnovex.chaoke.base.esn.jobs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Draft;

/** 广播接收类，接收任务状态广播并显示通知
 */
public class JOBReceiver extends BroadcastReceiver {

    private NotificationManager manger;
    private Context context;


    /**
     * Senders must use these exact strings, because onReceive matches the action with equals.
     */
    public static final String RECEIVE_ACTION_JOB_FAIL = "android.intent.action.JOB_FAIL";
    public static final String RECEIVE_ACTION_JOB_FAIL_INVOKE = "android.intent.action.JOB_FAIL_INVOKE";
    public static final String RECEIVE_ACTION_JOB_SUCCESS = "android.intent.action.JOB_SUCCESS";
    public static final String RECEIVE_ACTION_JOB_PROGRESSING = "android.intent.action.JOB_PROGRESSING";
    public static final String RECEIVE_ACTION_JOB_SCHEDULE_CLASH = "android.intent.action.JOB_SCHEDULE_CLASH";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because sendNotification reads the context from here, not from a
        // parameter.
        this.context = context;
        String error = intent.getStringExtra("error");
        // A missing mode gives -1, which is passed as is to Draft's description lookups.
        int mode = intent.getIntExtra("mode", -1);
        // The id arrives as a long and is narrowed to int for the notification id. A missing extra
        // gives -1, and out-of-range values wrap: 4294967297L becomes 1.
        int id = (int) intent.getLongExtra("id", -1);
        String action = intent.getAction();
        if(RECEIVE_ACTION_JOB_FAIL.equals(action)){
            sendNotification(id, AppResourceIds.DrawableIds.notification_transparent_drawable,Draft.getTypeDescFail(mode));
        }
        else if (RECEIVE_ACTION_JOB_FAIL_INVOKE.equals(action)){
        	// The toast is pushed down by the nav_height dimension, so it appears below the
        	// navigation bar.
        	ToastUtil.showToast(context,error,Gravity.TOP,0, (int)context.getResources().getDimension(AppResourceIds.DimenIds.nav_height));
            sendNotification(id, AppResourceIds.DrawableIds.notification_transparent_drawable, Draft.getTypeDescFail(mode));
        }
        else if (RECEIVE_ACTION_JOB_PROGRESSING.equals(action)){
            sendNotification(id, AppResourceIds.DrawableIds.notification_transparent_drawable,Draft.getTypeDescSending(mode));
        }
        else if (RECEIVE_ACTION_JOB_SUCCESS.equals(action)){
            sendNotification(id,AppResourceIds.DrawableIds.notification_transparent_drawable,Draft.getTypeDescSuccess(mode));
        }
        else if (RECEIVE_ACTION_JOB_SCHEDULE_CLASH.equals(action)){
            sendNotification(id,AppResourceIds.DrawableIds.notification_transparent_drawable,Draft.getTypeDescOther(mode));
        }
    }


    private int sendNotification(int id, int icon, String content) {
       // Stored in a field so the delayed cancel runnable can reach the manager.
       manger= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //new一个pendingIntent传入通知构造器
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new
                Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //设置当前状态栏图标、标题、描述信息
        builder.setSmallIcon(icon);
        // The same text serves as ticker, title and body.
        builder.setTicker(content);
        builder.setContentTitle(content);
        //设置当前发送的时间
        builder.setWhen(System.currentTimeMillis());
        // Tapping removes the notification, independently of the timed cancel.
        builder.setAutoCancel(true);
        builder.setContentText(content);
        //给builder装载pendinginent意图
        builder.setContentIntent(contentIntent);
        //发出Notification，通过notificationManger
        manger.notify(id, builder.build());
        // The cancel is scheduled right after posting, so the notification stays visible for about
        // three seconds.
        canclaNotification(id);
        return id;
    }

    /**
     * Each call posts its own 3000 ms task, and earlier tasks are not replaced. If a progress
     * notification for id 5 is posted at 0 s and a success for id 5 at 2 s, the first task fires
     * at 3 s and removes the success notification after about 1 s.
     */
    private void canclaNotification(final int id){
        // new Handler() binds to the looper of the thread running onReceive. That is the main
        // thread unless the receiver was registered with another handler, and the cancel runs
        // there too.
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the manger field, which holds the manager set by the most recent
                // sendNotification.
                manger.cancel(id);
                handler.removeCallbacks(this);
            }
        }, 3000L);
    }

}
