/*
 * Adapts camera and SurfaceTexture events to a single TextureCallback. bufferListener forwards
 * preview bytes with their size, rotation and texture, frameListener forwards frame-available
 * events, and emptyFrameListener ignores them. Each forward is skipped while callback is null, so
 * listeners can be registered before a callback is set.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class SurfaceTextureHolder {
    //region ---------- SurfaceTexture

    public interface TextureCallback {
        void onFrame(SurfaceTexture surfaceTexture);

        void onBuffer(byte[] data, int width, int height, int rotate, SurfaceTexture surfaceTexture);
    }

    public TextureCallback callback;

    public CameraHelperWrapper.FrameListener bufferListener = new CameraHelperWrapper.FrameListener() {
        @Override
        public final void onPreviewFrame(CameraSettings.CameraSizeListener cameraSizeListener, int x, int y, int ori, SurfaceTexture surfaceTexture) {
            if (callback != null) {
                // Passes the listener argument's buffer field; x, y and ori go through as width,
                // height and rotate.
                callback.onBuffer(cameraSizeListener.buffer, x, y, ori, surfaceTexture);
            }
        }
    };

    public SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (callback != null) {
                callback.onFrame(surfaceTexture);
            }
        }
    };

    public SurfaceTexture.OnFrameAvailableListener emptyFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        }
    };
    //endregion
}
