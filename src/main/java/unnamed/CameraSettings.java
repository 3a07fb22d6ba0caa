package unnamed;

/**
 * Preview settings a camera controller opens with, and the per-frame buffer it hands back.
 */
public final class CameraSettings {

    /** One preview frame as the camera delivered it. */
    public static class CameraSizeListener {
        public byte[] buffer;
    }

    /** A preview size the camera supports. */
    public static class CameraSizeOption {
        public int width;
        public int height;
    }
}
