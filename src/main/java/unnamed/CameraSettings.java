package unnamed;

import android.graphics.SurfaceTexture;

/**
 * Preview settings a camera controller opens with, and the per-frame buffer it hands back.
 */
public final class CameraSettings {

    /** Surface the camera previews into; set from the renderer when one is used. */
    public SurfaceTexture previewTarget;
    /** Preview through a GlRenderer2 first, starting the camera on its output. */
    public boolean useRenderer;
    /** Display rotation in quarter turns, 0 to 3. */
    public int displayRotation;
    public int previewWidth = 1280;
    public int previewHeight = 720;
    public int facing = 1;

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
