/*
 * Registers for accelerometer events at game rate as soon as it is constructed, and calls the
 * shake listener when the change in acceleration between accepted samples, divided by the time
 * between them, reaches the threshold. Samples closer together than the minimum interval are
 * dropped before any comparison.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction on and reports a shake.
 */
public class SensorManagerHelper implements SensorEventListener {
    /**
     * Compared with the scaled speed computed in onSensorChanged.
     */
    private static final int SPEED_THRESHOLD = 3000;
    /**
     * Minimum gap in milliseconds between samples that are compared.
     */
    private static final int UPDATE_INTERVAL_TIME = 70;
    private OnShakeListener onShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public interface OnShakeListener {
        void onShake();
    }

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered and the listener is
        // never called.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastUpdateTime;
        // Dropped samples do not move lastUpdateTime, so the next one is measured against the last
        // accepted one.
        if (interval < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // A change of (6, 0, 8) over 100 ms has length 10, giving 10 / 100 × 10000 = 1000, below
        // 3000; a change of 30 over 100 ms gives 3000 and reports a shake. The first event
        // compares against zeros over a huge interval, so it gives a tiny speed.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
        if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
