package com.evsavo.player.core.video;

import android.graphics.Bitmap;
import android.view.View;

import common.PlayerInstance;

public interface VideoRenderer {
    void setVideoSize(int width, int height);

    void bindPlayer(PlayerInstance player);

    void applyKeepScreenOn(boolean ever);

    // Named to match the GL renderer base class, which supplies it for GlVideoView.
    void b(int width, int height);

    /**
     * The result may be null. TextureRenderView reads the argument as a mode from 0 to 3.
     */
    Bitmap captureBitmap(int viewSizeTimes);

    View getView();

    void setWhichOne(String type);
}
