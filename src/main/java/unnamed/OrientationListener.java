/*
 * Tracks the device's rough orientation from accelerometer readings and publishes it in a static
 * field shared by every instance. Creating an instance resets that shared value to Deg90.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 设备方向管理
 */
public final class OrientationListener {
	public static DeviceOrientation.Rotation currentRotation; // 当前方向
	public boolean registered = false;
	// 方向传感器管理
	public SensorManager sensorManager = null;

	/**
	 * 加速度传感器方向监听
	 */
	public SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public final void onSensorChanged(SensorEvent sensorEvent) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = sensorEvent.values[0];
				float y = sensorEvent.values[1];
				// Readings are ignored unless the x or y magnitude exceeds 3 m/s², so a device
				// lying flat keeps its last rotation; otherwise the larger axis decides, so x =
				// 9.8, y = 0.5 gives Deg0 and y = -9.8 gives Deg270.
				if (Math.abs(x) > 3.0f || Math.abs(y) > 3.0f) {
					if (Math.abs(x) > Math.abs(y)) {
						DeviceOrientation.Rotation rotation;
            if (x > 0.0f) {
              rotation = DeviceOrientation.Rotation.Deg0;
            } else {
              rotation = DeviceOrientation.Rotation.Deg180;
            }
            OrientationListener.currentRotation = rotation;
					} else if (y > 0.0f) {
						currentRotation = DeviceOrientation.Rotation.Deg90;
					} else {
						currentRotation = DeviceOrientation.Rotation.Deg270;
					}
				}
			}
		}
	};

  public OrientationListener(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // Because currentRotation is static, this reset changes the value seen by every reader, not
    // just this instance.
    currentRotation = DeviceOrientation.Rotation.Deg90;
  }
}
