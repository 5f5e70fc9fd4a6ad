/*
 * Shows one download notification per integer id, each built on a custom RemoteViews layout, and
 * keeps the built Notification in map so updateProgress can edit its bar and post it again under
 * the same id. cancel dismisses a notification and forgets it; removeNotification forgets both
 * entries without dismissing anything.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import com.galnovex.chaoke.base.AppResourceIds;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil{
	private NotificationManager manager;
	private Context mContext;
	private Map<Integer,Notification> map =null; 
	/**
	 * Last progress posted per id, used to skip repeat updates.
	 */
	private Map<Integer, Integer> progressMap;
	public NotificationUtil(Context context) {
		mContext = context;
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
		map = new HashMap<Integer, Notification>();
		progressMap = new HashMap<Integer, Integer>();
	}

	@RequiresApi
	public void showNotification(int notficationId,String fileName) {
		// A repeat call for an id already in map does nothing.
		if (!map.containsKey(notficationId)) {
			RemoteViews views = new RemoteViews(mContext.getPackageName(), AppResourceIds.LayoutIds.notification_download);
			views.setTextViewText(AppResourceIds.ViewIds.file_name, "正在下载 " + fileName);
			Notification notification = new Notification.Builder(mContext)
					.setContentTitle("工作台")
					.setContentText("开始下载" + fileName)
					.setSmallIcon(AppResourceIds.DrawableIds.icon_notification_logo)
					.setWhen(System.currentTimeMillis())
					.setContent(views)
					.setAutoCancel(true).build();
			manager.notify(notficationId, notification);
			map.put(notficationId, notification);
			progressMap.put(notficationId, 0);
		}
	}

	public void cancel(int notfiId){
		manager.cancel(notfiId);
		map.remove(notfiId);
	}

	/**
	 * 从map集合中把它移除掉 
	 * @param mNotificationId
	 */
	public void removeNotification(int mNotificationId) {
		if(map != null){
			map.remove(mNotificationId);
		}
		if(progressMap != null){
			progressMap.remove(mNotificationId);
		}
	}

	/**
	 * 更新进度
	 * @param notficationId
	 * @param progress
	 */
	public void updateProgress(int notficationId,int progress) {
		Integer progressInt = progressMap.get(notficationId);
		// Posts only on a changed value: 40 then 40 posts once, and a later 41 posts again.
		// Nothing is posted for an id without a stored Notification.
		if(progressInt == null || progressInt != progress) {
			progressMap.put(notficationId, progress);
			Notification notification = map.get(notficationId);
			if (notification != null) {
				// The bar's maximum is fixed at 100, so progress is a percentage.
				notification.contentView.setProgressBar(AppResourceIds.ViewIds.download_progress_bar,100, progress, false);
				manager.notify(notficationId, notification);
			}
		}
	}
}
