/*
 * Wraps one IjkMusicPlayer behind the static instance and drives its IjkMediaPlayer. play resets
 * the media player, installs its listeners and prepares asynchronously, and playback starts once
 * prepared. The paused flag, looping and the three listeners live in the manager, so looping
 * outlasts a player change while release clears the listeners. Every call made while no player
 * exists is ignored, except play, which creates one.
 */
package app.common;

import android.content.Context;

import java.io.IOException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The one music player of the app (auditions in the music library, the background music of
 * capture): plays a file or url, pauses and resumes, and reports prepared, progress and errors.
 * Setting another player releases the one before.
 */
public class MusicPlayerManager {
    private static final String TAG = "MusicPlayerManager";
    private static final MusicPlayerManager INSTANCE = new MusicPlayerManager();

    /**
     * Null until play or setPlayer; release sets it back to null.
     */
    private IjkMusicPlayer player;
    private boolean paused;
    private boolean looping;
    private float speed = 1f;
    private MusicPlayerCallbacks.PreparedListener preparedListener;
    private MusicPlayerCallbacks.ErrorListener errorListener;
    private MusicPlayerCallbacks.ProgressListener progressListener;

    public static MusicPlayerManager getInstance() {
        return INSTANCE;
    }

    public void setPlayer(IjkMusicPlayer player) {
        replacePlayer(player);
    }

    public void replacePlayer(IjkMusicPlayer newPlayer) {
        // release also clears paused and all listeners, so listeners must be set after
        // replacePlayer, not before.
        release();
        player = newPlayer;
    }

    /** The player doing the work (an IjkMediaPlayer), or null. */
    public Object getRawPlayer() {
        return player == null ? null : player.getMediaPlayer();
    }

    public void play(Context context, String path) {
        play(context, path, 1f);
    }

    /** Plays path from the start; the speed is kept for the track (the player plays at 1x). */
    public void play(Context context, String path, float speed) {
        if (player == null) {
            player = new IjkMusicPlayer();
        }
        this.speed = speed;
        final IjkMediaPlayer mp = player.getMediaPlayer();
        // Reset returns the reused media player to idle so a new data source can be set.
        mp.reset();
        paused = false;
        // Applies the stored looping choice to the new source.
        mp.setLooping(looping);
        // The lambdas read the listener fields when the callback fires, so a listener set after
        // play but before preparing still gets told.
        mp.setOnPreparedListener(p -> {
            mp.start();
            if (preparedListener != null) {
                preparedListener.onMusicPlayerPrepared(mp.getCurrentPosition(), mp.getDuration());
            }
            if (progressListener != null) {
                // Progress is reported here once, right after playback starts.
                progressListener.onProgress(mp.getCurrentPosition(), mp.getDuration());
            }
        });
        // Returns false when no error listener is set; the result tells the player whether the
        // error was handled.
        mp.setOnErrorListener((p, what, extra) -> errorListener != null && errorListener.onError(what, extra));
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            BLog.w(TAG, "play failed: " + e);
            if (errorListener != null) {
                errorListener.onError(IjkMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.getMediaPlayer().pause();
            paused = true;
        }
    }

    public void resume() {
        // Only a pause made through this manager is resumed.
        if (player != null && paused) {
            player.getMediaPlayer().start();
            paused = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        if (player != null) {
            player.getMediaPlayer().release();
            player = null;
        }
        paused = false;
        preparedListener = null;
        errorListener = null;
        progressListener = null;
    }

    public long getCurrentPosition() {
        // 0 while no player exists.
        return player == null ? 0 : player.getMediaPlayer().getCurrentPosition();
    }

    public void seekTo(long position) {
        if (player != null) {
            player.getMediaPlayer().seekTo(position);
        }
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.getMediaPlayer().setVolume(left, right);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.getMediaPlayer().setLooping(looping);
        }
    }

    public void setPreparedListener(MusicPlayerCallbacks.PreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MusicPlayerCallbacks.ErrorListener listener) {
        errorListener = listener;
    }

    public void setProgressListener(MusicPlayerCallbacks.ProgressListener listener) {
        progressListener = listener;
    }
}
