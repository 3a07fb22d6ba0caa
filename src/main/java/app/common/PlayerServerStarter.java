/*
 * Starts the media player server with a null first argument, unless ModPluginGuard reports it is
 * already loaded.
 */
package app.common;

import android.content.Context;

import tv.bbq.player.plugin.mod.ModPluginGuard;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerServerStarter {
    public static void startPlayerServer(Context context) {
        if (!ModPluginGuard.isLoaded()) {
            IjkMediaPlayer.startIjkServer(null, context);
        }
    }
}
