/*
 * Turns accelerometer readings into shake callbacks. The constructor registers this object for
 * accelerometer events at game rate. onSensorChanged samples at most once per 50 ms, compares each
 * reading with the previous one, and calls the listener's onShake when the change is large enough.
 * A listener must be set before the first qualifying shake, because onShake is called on it
 * directly.
 */
package com.selrivo.youpu.app.sign;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private SensorManager sensorManager;
	private ShakeListener listener;
	/**
	 * Starts at 0, so the first event passes the 50 ms gate with a huge diffTime. Its change from
	 * the zeroed last values is divided down to nearly nothing, so it never counts as a shake.
	 */
	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	private Context context;

	public ShakeDetector(Context context) {
		this.context = context;
		register();
	}

	public void register() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void unregister() {
		sensorManager.unregisterListener(this);
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	// 摇晃监听器
	public interface ShakeListener {
		void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = (currentTime - lastTime);
		if (diffTime >= 50) {
			lastTime = currentTime;

			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// The change in acceleration is scaled per millisecond and then by 10000. Over 50 ms,
			// a change of 3 gives 3/50*10000 = 600. The 5000 threshold needs a change of at least
			// 25 over that interval.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
			if (speed >= 5000) {
				listener.onShake();
			}
		}
	}
}
