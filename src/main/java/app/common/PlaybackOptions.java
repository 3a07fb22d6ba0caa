/*
 * Mutable per-playback settings with public defaults: player type 3, hardware decode 1, buffer
 * mode 2, no looping, and no headers, cookie or subtitle. The default title and subtitle are
 * static, so every instance shares them.
 */
package app.common;

import com.evsavo.player.core.video.AspectRatio;

public class PlaybackOptions {
    public boolean isModeTwo() {
        return playerType == 2;
    }

    public boolean isModeThree() {
        return playerType == 3;
    }

    public int playerType = 3;
    public static String defaultTitle = "";
    public static String defaultSubtitle = "";
    public int hardwareDecode = 1;
    public int renderMode = 1;
    public AspectRatio aspectRatio = AspectRatio.CENTER_CROP_VARIANT;
    public int rotation = 0;
    public int bufferMode = 2;
    public boolean loop = false;
    public String headers = null;
    public String cookie = null;
    public String subtitleUrl = null;

}
