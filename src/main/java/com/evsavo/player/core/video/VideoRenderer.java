/*
 * Common face a video view shows a player: binding a SurfaceTextureWrap, sizing, keep-screen-on,
 * bitmap capture and access to the backing View.
 */
package com.evsavo.player.core.video;

import android.graphics.Bitmap;
import android.view.View;

import app.common.SurfaceTextureWrap;

public interface VideoRenderer {
    void setVideoSize(int width, int height);

    void bindPlayer(SurfaceTextureWrap player);

    void applyKeepScreenOn(boolean ever);

    // The GL renderer base class supplies it for GlVideoView.
    void setDisplaySize(int width, int height);

    Bitmap captureBitmap(int viewSizeTimes);

    View getView();

    void setWhichOne(String type);
}
