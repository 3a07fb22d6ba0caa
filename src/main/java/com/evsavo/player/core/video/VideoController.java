/*
 * Adds a lifecycle to the renderer contract: set a VideoCallback first, then start listens for
 * surfaces and reports readiness, and stop stops listening.
 */
package com.evsavo.player.core.video;

import android.graphics.Rect;

public interface VideoController extends VideoRenderer {
    void setCallback(VideoCallback callback);

    void start();

    void stop();

    public interface VideoCallback {
        void onRendererReady();

        /**
         * dest may be rewritten; TextureRenderView sizes itself from its right and bottom.
         */
        void onMeasured(int widthMeasureSpec, int heightMeasureSpec, Rect dest);

        void onSurfaceAttached(int sorceType, Object surfaceContext);

        void onSurfaceDestroyed(int sorceType, Object surfaceContext);

        void onSurfaceSizeChanged(int sorceType, Object surfaceContext, int widthMeasureSpec, int heightMeasureSpec);

        void onSurfaceUpdated(int sorceType, Object surfaceContext);
    }
}
