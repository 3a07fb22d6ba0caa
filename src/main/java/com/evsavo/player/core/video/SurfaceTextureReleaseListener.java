/*
 * Single callback a texture host receives when a SurfaceTexture is to be released.
 */
package com.evsavo.player.core.video;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureReleaseListener {
    void releaseSurfaceTexture(SurfaceTexture surface);
}
