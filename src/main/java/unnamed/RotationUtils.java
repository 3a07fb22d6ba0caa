package unnamed;

/**
 * Rotation of a source video relative to the frame it is drawn into.
 */
public final class RotationUtils {

    public enum Rotation {
        DEGREE_0(0), DEGREE_90(90), DEGREE_180(180), DEGREE_270(270);

        public final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }
    }

    private RotationUtils() {
    }
}
