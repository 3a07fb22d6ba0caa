package app.common;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** A music player built on IjkMediaPlayer; MusicPlayerManager drives it. */
public class IjkMusicPlayer {
    private final IjkMediaPlayer player = new IjkMediaPlayer(ForegroundTracker.getAppContext());

    public IjkMediaPlayer getMediaPlayer() {
        return player;
    }
}
