/*
 * Listens to sensor readings to detect a shake, sharing static state with UMDevice: allowShake
 * gates new shakes, lastUpdateTime records the last handled reading, and newArgs holds the
 * arguments used for the sound, vibration and callback. A strong enough accelerometer reading
 * plays an asset sound, shakes the screen on a separate thread when asked to, and runs the
 * callback.
 */
package com.galnovex.uap.um.runtime;

import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 摇一摇监听：检测到剧烈晃动时播放音效并回调
 */
class UMDevice$1 implements SensorEventListener {
	
	@SuppressWarnings("static-access")
	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - UMDevice.lastUpdateTime;
		// allowShake stays false from a detected shake until the sound finishes or fails to start,
		// so readings in between are ignored.
		if (UMDevice.allowShake) { // 若为true则可以响应新的晃动
			UMDevice.lastUpdateTime = System.currentTimeMillis();
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A shake is any axis beyond 19 m/s², roughly twice gravity, in either direction.
				if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math
						.abs(values[2]) > 19)) {
					UMDevice.allowShake = false;
					// 播放音效
					MediaPlayer mediaPlayer = new MediaPlayer();
					AssetFileDescriptor fileDescriptor = null;
					try {
						fileDescriptor = UMDevice.newArgs
								.getUMActivity().getAssets().openFd("kaka.mp3");
						mediaPlayer
								.setDataSource(
										fileDescriptor.getFileDescriptor(),
										fileDescriptor.getStartOffset(),
										fileDescriptor.getLength());
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (IllegalArgumentException e) {
						// If the sound cannot be set up or started, shakes are re-enabled at once
						// and the player is released; the descriptor is closed in every case.
						UMDevice.allowShake = true;
						mediaPlayer.release();
						e.printStackTrace();
					} catch (SecurityException e) {
						UMDevice.allowShake = true;
						mediaPlayer.release();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						UMDevice.allowShake = true;
						mediaPlayer.release();
						e.printStackTrace();
					} catch (IOException e) {
						UMDevice.allowShake = true;
						mediaPlayer.release();
						e.printStackTrace();
					} finally {
						UMFile.closeQuietly(fileDescriptor);
					}
					// Once playback ends, the player is released and new shakes are allowed again.
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(
										MediaPlayer player) {
									UMDevice.allowShake = true;
									player.release();
								}
							});
					// Vibration runs only when the key spelled vibrarte holds exactly "true".
					if (UMDevice.newArgs.getString("vibrarte", "false").equals("true")) {
						new Thread(new Runnable() {
							public void run() {
								try {
									UMDevice.trembleScreenAction();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// The callback runs for every detected shake, even when the sound failed.
					RTHelper.execCallBack(UMDevice.newArgs);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
