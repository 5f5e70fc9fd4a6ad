/*
 * An Android service that posts a notification after a delay and then again every 24 hours,
 * optionally playing audio each time. Callers go through addNotification, which copies the event
 * arguments into an Intent and starts the service. onStartCommand reads those extras back and
 * schedules a task on a timer that all requests share. Tapping a notification restarts the service
 * with the dismiss flag, which cancels every notification and the timer and stops the player.
 */
package com.galnovex.uap.um.control.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.XAudio;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UapJobService extends Service {
	private static final String CONTENT = "content";
	private static final String TITLE = "title";
	private static final String TICKERTEXT = "tickerText";
	private static final String PLAY = "play";
	private static final String SRC = "src";
	private static final String TIME = "time";
	private static final String DISMISS = "dismiss";
	private static final String ICON = "icon";
	/**
	 * Created on the first request and set to null on dismiss; the scheduled tasks of every
	 * request live on this one timer.
	 */
	private static Timer timer = null;
	/**
	 * Static and read when a task fires, so it holds the icon id of the most recent request.
	 */
	private static int inBitmap;
	private static XAudio audioPlayer;

	/**
	 * Cancelling the timer drops every scheduled repeat, not just one request's; the next request
	 * creates a new timer.
	 */
	private void cleanAllNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reads each field under the same key that onStartCommand later uses to read it back from the
	 * Intent extras.
	 */
	public static void addNotification(UMEventArgs arg, Context ctx) {
		String srcAudio = null;
		int time = arg.getInt(TIME);
		String tickerText = arg.getString(TICKERTEXT);
		String title = arg.getString(TITLE);
		String content = arg.getString(CONTENT);
		String play = arg.getString(PLAY);
		String icon = arg.getString(ICON);
		srcAudio = arg.getString(SRC);
		addNotification(ctx, time, tickerText, title, content, play, srcAudio,
				icon);
	}

	private static void addNotification(Context ctx, int time,
			String tickerText, String title, String content, String play,
			String src, String icon) {
		Intent intent = new Intent(ctx, UapJobService.class);
		intent.putExtra(TIME, time);
		intent.putExtra(TICKERTEXT, tickerText);
		intent.putExtra(TITLE, title);
		intent.putExtra(CONTENT, content);
		intent.putExtra(PLAY, play);
		intent.putExtra(SRC, src);
		intent.putExtra(ICON, icon);
		ctx.startService(intent);
	}

	@Override
	public void onCreate() {
		audioPlayer = new XAudio(UapJobService.this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent carries no request, so nothing is scheduled.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Dismiss requests come from the content intent built into each notification below.
		if (intent.getBooleanExtra(DISMISS, false)) {
			cleanAllNotification();
			audioPlayer.setProperty("stop", "stop");
			return super.onStartCommand(intent, flags, startId);
		}
		String icon = intent.getStringExtra(ICON);
		inBitmap = BitmapUtil.getImageResourceIDByImageFileName(this,icon);
		// Delay in ms before the first notification; a missing extra gives 0, so it fires at once.
		int time = intent.getIntExtra(TIME, 0);

		if (timer == null) {
			timer = new Timer();
		}
		// The task first runs after time ms and then every 86,400,000 ms (24 h); each request adds
		// another repeating task to the shared timer.
		timer.schedule(new TimerTask() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				// Audio is set and played only when a source is given; the play extra is passed
				// through unchanged.
				if (!TextUtils.isEmpty(intent.getStringExtra(SRC))) {
					audioPlayer.setProperty("src", intent.getStringExtra(SRC));
					audioPlayer.setProperty("play", intent.getStringExtra(PLAY));
				}
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					
				Notification.Builder mBuilder = new Notification.Builder(UapJobService.this);
				Intent stopIntent = new Intent(UapJobService.this,
						UapJobService.class);
				// Tapping the notification sends this dismiss request back to the same service.
				stopIntent.putExtra(DISMISS, true);
				mBuilder.setContentIntent(PendingIntent.getService(
						UapJobService.this, 0, stopIntent, 0));
				mBuilder.setSmallIcon(inBitmap);
				mBuilder.setTicker(intent.getStringExtra(TICKERTEXT));
				mBuilder.setContentText(intent.getStringExtra(CONTENT));
				mBuilder.setContentTitle(intent.getStringExtra(TITLE));
				mBuilder.setAutoCancel(true);
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				Notification n = mBuilder.build();
				// The id is the current time cut to an int, so each firing posts a separate
				// notification instead of replacing the last one.
				nm.notify((int) System.currentTimeMillis(), n);
				
			}
		}, time, 24 * 3600 * 1000);

		return super.onStartCommand(intent, flags, startId);
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
