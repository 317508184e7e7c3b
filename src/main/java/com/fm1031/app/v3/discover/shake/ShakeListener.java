/*
 * Turns accelerometer readings into shake callbacks. start registers this object for the default
 * accelerometer at game rate and resets the stored sample. onSensorChanged compares each reading
 * with the last accepted one and calls the listener when the change is fast enough. stop
 * unregisters the listener. The listener can be set at any time; while none is set, readings still
 * move the stored sample.
 */
package com.fm1031.app.v3.discover.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fm1031.app.util.Log;

/**
 * 摇一摇检测：监听加速度传感器，两次采样（间隔不少于 {@link #UPDATE_INTERVAL_TIME} 毫秒）之间
 * 加速度变化的速率达到 {@link #SPEED_THRESHOLD} 时，回调 {@link OnShakeListener#onShake()}。
 * 采样时间取传感器事件自带的时间戳（纳秒）。start() 开始监听，stop() 停止；没有加速度传感器时不监听。
 */
public class ShakeListener implements SensorEventListener {

	public static final String TAG = "ShakeListener";

	/** 速度阈值：加速度变化量 / 间隔毫秒 * 10000 达到此值即认为摇动 */
	public static final int SPEED_THRESHOLD = 3000;

	/** 两次检测的最短时间间隔（毫秒） */
	public static final int UPDATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean isListening = false;

	/** 上一次检测时的加速度与时间（纳秒）；lastUpdateTime 为 0 表示还没有采样 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听加速度传感器；已在监听时不重复注册。
	 */
	public void start() {
		if (isListening || sensorManager == null) {
			return;
		}
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			Log.e(TAG, "没有加速度传感器");
			return;
		}
		// Resetting to 0 makes the first event after each start a new baseline instead of being
		// compared with a reading from before.
		lastUpdateTime = 0;
		// isListening takes the result of registerListener, so if registration fails start can be
		// called again.
		isListening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 停止监听。
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		isListening = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// After stop, isListening is false, so events that still arrive are ignored. Events with
		// fewer than three values are skipped too.
		if (!isListening || event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long currentUpdateTime = event.timestamp;
		if (lastUpdateTime == 0) {
			// 第一次采样只记录
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives whole milliseconds.
		long timeInterval = (currentUpdateTime - lastUpdateTime) / 1000000L;
		// Events closer than 70 ms to the last accepted sample are dropped without moving the
		// baseline, so the interval grows until it passes 70.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Example: a change of 3 over 100 ms gives 3 / 100 * 10000 = 300, well below 3000. A
		// change of 25 over 80 ms gives 3125 and fires. timeInterval is at least 70 here, so it is
		// never zero. A long shake can fire on several accepted samples.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			Log.i(TAG, "摇动速度：" + speed);
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动回调
	 */
	public interface OnShakeListener {
		void onShake();
	}
}
