/*
 * Watches the accelerometer and calls a listener when the phone is shaken hard. The constructor
 * registers for sensor events at once. onSensorChanged takes at most one sample per 50 ms,
 * compares it with the previous sample and fires onShake when the rate of change reaches a
 * threshold. unregister stops the events, and register can start them again.
 */
package com.selrivo.youpu.app.checking.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	// 两次检测的时间间隔
	private static final int UPDATE_INTERVAL_TIME = 50;
	// 传感器管理器
	private SensorManager sensorManager;
	// 传感器
	private Sensor sensor;
	// 摇动监听器
	private OnShakeListener listener;
	// 上下文
	private Context context;
	// 手机上一个位置时重力感应坐标
	private float lastX;
	private float lastY;
	private float lastZ;
	// 上次检测时间
	private long lastUpdateTime;

	public interface OnShakeListener {

		public void onShake();
	}

	public ShakeDetector(Context context) {
		this.context = context;
		register();
	}

	public void register() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Registers only when both the sensor service and an accelerometer exist; otherwise no
		// events arrive and onShake is never called.
		if (sensorManager != null && (sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)) != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Removes this listener from every sensor it was registered with; register can be called again
	 * afterwards.
	 */
	public void unregister() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPDATE_INTERVAL_TIME)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		// 获得x,y,z坐标
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 获得x,y,z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		// 将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;
		// Scales the change per millisecond by 10000: a change of magnitude 30 over 60 ms gives 30
		// / 60 × 10000 = 5000, which reaches the threshold. The first event is compared with
		// zeroed coordinates and a zero time, so its huge interval keeps the speed near zero.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// 达到速度阀值,发出提示
		if (speed >= 5000) {
			// Fires on every sample that reaches the threshold, so continued shaking calls onShake
			// repeatedly, at most once per 50 ms.
			listener.onShake();
		}
	}

	/**
	 * 摇动监听
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}
}
