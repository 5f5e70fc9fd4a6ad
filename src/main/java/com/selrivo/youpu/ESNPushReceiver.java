/*
 * Receives push and connection broadcasts meant for this app and turns each action into a system
 * notification, an EventBus post, or a call into the update or user-info managers. onReceive
 * filters by package, records the context, then dispatches on the action. Message, notice and
 * announce pushes are shown only when the screen is locked or the app is in the background; update
 * and talk pushes skip that check. showPushNotification builds the notification for each action
 * and cancels any earlier one with the same id before posting.
 */
package com.selrivo.youpu;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.selrivo.youpu.cache2.UpdateManager;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.events.HasLoginEvent;
import com.galnovex.chaoke.base.esn.events.PushEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.sns.im.entity.multilogin.YYVersionEntity;
import com.galnovex.sns.im.util.CommonConstants;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知广播接收
 */
public class ESNPushReceiver extends BroadcastReceiver implements MAsyncTask.OnTaskListener {

	private final String tag = ESNPushReceiver.class.getSimpleName();
	/**
	 * Set on each accepted broadcast and read back by showPushNotification for the update check;
	 * it is not reset afterwards.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		String appName = intent.getStringExtra("package");
		String packageName = context.getPackageName();

		// An intent naming another package is ignored, while one with no package extra is treated
		// as ours.
		if (appName != null && !appName.equals(packageName)) {
			return;
		}
		this.context = context;

		String action = intent.getAction();

		MLog.i(tag, "onReceive action=" + action);

		if (action.equals("android.intent.action.PUSH_MSG") || action.equals("android.intent.action.PUSH_NOTICE") || action.equals("android.intent.action.PUSH_ANNOUNCE")) {

			// 仅在锁屏或应用不在前台时显示通知
			if (!(isKeyguardLocked(context) || !isAppForeground(context))) {
				// Reached when the screen is unlocked and the app is in front. PUSH_ANNOUNCE below
				// shares the PUSH_NOTICE notification path.
				return;
			}
			if (action.equals("android.intent.action.PUSH_MSG")) {
				showPushNotification(context, "android.intent.action.PUSH_MSG", intent);
			} else if (action.equals("android.intent.action.PUSH_NOTICE") || action.equals("android.intent.action.PUSH_ANNOUNCE")) {
				showPushNotification(context, "android.intent.action.PUSH_NOTICE", intent);

			}

		} else if (action.equals("android.intent.action.PUSH_UPDATE")) {
			// Update pushes reach here whatever the lock or foreground state is.
			showPushNotification(context, "android.intent.action.PUSH_UPDATE", intent);
		} else if (action.equals("android.intent.action.PUSH_TALK")) {
			showPushNotification(context, "android.intent.action.PUSH_TALK", intent);
		} else if (action.equals("galnovex.intent.action.PUSH_EVENT")) {
			EventBus.getDefault().post(new PushEvent());
		} else if (action.equals(CommonConstants.JUMP_CHECK_VERSION)) {
			YYVersionEntity yyVersionEntity = (YYVersionEntity) intent.getSerializableExtra(CommonConstants.JUMP_CHECK_VERSION);
			UpdateManager.checkAppUpdate(yyVersionEntity);
		} else if (action.equals(CommonConstants.CONNECTION_MULTI_CLIENT_LIST_UPDATE)) {
			// The extra defaults to false when absent, and HasLoginEvent is posted only after the
			// manager holds the new status.
			boolean yyuserentity = intent.getBooleanExtra(CommonConstants.CONNECTION_MULTI_CLIENT_LIST_UPDATE, false);
			UserInfoManager.getInstance().setMultiLoginStatus(yyuserentity);
			EventBus.getDefault().post(new HasLoginEvent());
		} else if (action.equals(CommonConstants.CONNECTION_CONFLICT)) { // 其他设备登录冲突
			// Both connection events go out as an AppUpdateEvent with a fixed code and the
			// intent's message, which is null if the extra is missing.
			postAppUpdateEvent(-101, intent.getStringExtra("message"));
		}else if(action.equals(CommonConstants.CONNECTION_PASSWORD_UPDATE)){ // 修改密码
			postAppUpdateEvent(4011, intent.getStringExtra("message"));
		}

	}

	/**
	 * 发送AppUpdateEvent事件
	 *
	 * @param err_code
	 * @param message
	 */
	private void postAppUpdateEvent(int err_code, String message) {
		AppUpdateEvent appUpdateEvent =new AppUpdateEvent(err_code,message);
		EventBus.getDefault().post(appUpdateEvent);

	}

	/**
	 * App是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	private boolean isAppForeground(Context context) {
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = actManager.getRunningTasks(100);

		// Foreground means the list is non-empty and the front task has both its top and base
		// activity in this package. A task started by another app that shows our activity counts
		// as background.
		boolean isAppForeground = !taskList.isEmpty() && taskList.get(0).topActivity.getPackageName().equals(context.getPackageName())
				&& taskList.get(0).baseActivity.getPackageName().equals(context.getPackageName());
		return isAppForeground;

	}

	/**
	 * 屏是否锁
	 * 
	 * @param context
	 * @return
	 */
	private boolean isKeyguardLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardLocked = km.inKeyguardRestrictedInputMode();
		return isKeyguardLocked;
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface mRequest) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface mRequest, String result) {

		try {
			switch (mRequest) {
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds and posts one notification for the given action, reading the payload from the
	 * intent's extras; the id decides which earlier notification gets replaced.
	 */
	private void showPushNotification(Context context, String action, Intent intent) {

		String data;
		int id = 0;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Notification notification = null;
		// 3 combines the sound (1) and vibrate (2) defaults.
		mBuilder.setDefaults(3);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setWhen(System.currentTimeMillis());

		Intent mintent = null;
		PendingIntent pi = null;
		if (action.equals("android.intent.action.PUSH_MSG")) {

		} else if (action.equals("android.intent.action.PUSH_NOTICE")) {
			// Fallback id used if parsing fails before the JSON id is read. A JSONException leaves
			// notification null, so only id 1 is cancelled.
			id = 1;
			try {
				data = intent.getStringExtra("data");
				if (data == null) return;
				// Expected shape is {"data":{"id":7,"title":"T","content":"C"}}, which gives
				// notification id 7 and pending-intent request code 7; a missing id gives 0.
				JSONObject dataJson = new JSONObject(data);
				JSONObject dJson = dataJson.optJSONObject("data");
				if (dJson == null) return;
				mintent = new Intent(context, NotifyActivity.class);
				mintent.putExtra("data", data);
				mintent.setAction(Intent.ACTION_MAIN);
				mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addCategory(Intent.CATEGORY_LAUNCHER);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addParentStack(NotifyActivity.class);
				stackBuilder.addNextIntent(mintent);
				// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
				// so the new data extra is delivered.
				pi = stackBuilder.getPendingIntent(dJson.optInt("id"), PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentTitle(dJson.optString("title"));
				data = dJson.optString("content");
				id = dJson.optInt("id");
				mBuilder.setContentText(data);
				mBuilder.setContentIntent(pi);
				notification = mBuilder.build();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action.equals("android.intent.action.PUSH_UPDATE")) {

			int isCheckUpdate = AssetsUtils.isCheckUpdate(this.context);
			// When the assets check returns 1, the update push is dropped without cancelling
			// anything.
			if (isCheckUpdate == 1) return;
			id = 0;
			data = intent.getStringExtra("data");
			mintent = new Intent(Intent.ACTION_VIEW);
			mintent.setData(Uri.parse(data));
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so it carries the
			// URI from the latest push.
			pi = PendingIntent.getActivity(context, 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentTitle("新版本通知");
			mBuilder.setContentIntent(pi);
			notification = mBuilder.build();
		} else if (action.equals("android.intent.action.PUSH_TALK")) {

			// Talk pushes end here, so nothing is cancelled or shown.
			return;

		}

		NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// Cancelling first clears the previous notification with this id. If notification stayed
		// null (a PUSH_MSG, or a notice whose JSON failed to parse), nothing replaces it.
		nm.cancel(id);
		if (notification != null) {
			nm.notify(id, notification);
		}
	}

};
