/*
 * Detects shakes from accelerometer events. start registers the listener at the UI rate and stop
 * unregisters it. Each event is turned into a force value and reported when it passes the
 * threshold, at most once per second.
 */
package cn.zenrevik.player.playcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值时通知（两次之间至少间隔1秒）
 */
public class ShakeShuffleSensor implements SensorEventListener {

    public interface OnShakeListener {
        void onShake(int force);
    }

    private static final int SHAKE_FORCE = 15;
    private static final int SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    private long lastShakeTime;

    public ShakeShuffleSensor(Context context, OnShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        // A missing sensor service or a missing accelerometer makes start a silent no-op.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude minus gravity, truncated: (0,0,30) gives 20.19, so 20, while a device at rest
        // gives about 0.
        int force = (int) (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = System.currentTimeMillis();
        // Both checks are strict, so a force of 15 or a gap of exactly 1000 ms does not count.
        if (force > SHAKE_FORCE && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            listener.onShake(force);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
