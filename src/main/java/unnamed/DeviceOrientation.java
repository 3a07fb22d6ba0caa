package unnamed;

/**
 * Device rotation as the accelerometer reports it, and the detector orientation derived from it.
 */
public final class DeviceOrientation {

    public enum Rotation {
        Deg0(0), Deg90(90), Deg180(180), Deg270(270);

        public final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * The quarter turns (0..3, clockwise) a detector must apply to a camera frame: the sensor's
     * mounting plus the device's rotation, counted from portrait (Deg90).
     */
    public static int Rotation(int cameraOrientation, int deviceDegrees) {
        return ((cameraOrientation + deviceDegrees - 90 + 360) % 360) / 90;
    }
}
