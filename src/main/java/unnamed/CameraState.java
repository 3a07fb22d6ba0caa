package unnamed;

public final class CameraState {
    static CameraHelper instance;

    public static int getCameraOrientation() {
        // Copied once so stop() clearing instance cannot null it mid-call.
        CameraHelper helper = instance;
        if (helper == null) return -1;
        return helper.getCameraOrientation();
    }

    /**
     * Returns if the current active camera is the front camera
     */
    public static boolean isFrontCamera() {
        CameraHelper helper = instance;
        if (helper == null) return true;
        return helper.isFrontCamera();
    }
}
