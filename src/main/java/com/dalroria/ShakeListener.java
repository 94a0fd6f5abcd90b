package com.dalroria;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer and calls OnShakeListener.onShake when the phone is shaken. It listens
 * only between resume() and pause().
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	// A shake is a reading whose total acceleration is above 2.5 g.
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
	// Readings this soon after a reported shake belong to the same shake (event time, nanoseconds).
	private static final long SHAKE_GAP_NS = 500000000L;

	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long mLastShake = -SHAKE_GAP_NS;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (mShakeListener == null || Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD
				|| event.timestamp - mLastShake < SHAKE_GAP_NS) {
			return;
		}
		mLastShake = event.timestamp;
		mShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
