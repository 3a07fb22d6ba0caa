/*
 * Adapter through which the others touch the PlayerView: it wraps the view's status, transport
 * controls and media context behind null checks, and other adapters reach it with findAdapter.
 * Apart from attachPlayer, each method returns false, -1 or null, or does nothing, while no view
 * is attached or after release. attachPlayer stores the view and passes the context and params to
 * the media context's player through its attach.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.core.codec.base.LStatus;
import com.evsavo.player.leaf.res.VideoParams;

/**
 * 播放器控制的具体实现，所有和Player相关的操作统一转换到这里.
 */
public class PlayerAdapter extends BaseAdapter {
    PlayerView player;

    public void attachPlayer(Context context, PlayerView player, MediaResolver params) {
        this.player = player;
        MediaPlayerContext mediaContext = player.getMediaContext();
        if (mediaContext != null && mediaContext.getPlayer() != null) {
            mediaContext.getPlayer().attach(context, params);
        }
    }

    public boolean isPrepared() {
        // Compares status values: any status whose value() is not below STATE_PREPARED's counts as
        // prepared.
        return player != null && player.getStatus().value() >= LStatus.STATE_PREPARED.value();
    }

    public boolean isPlaying() {
        return player != null && player.getStatus() == LStatus.STATE_PLAYING;
    }

    public boolean isPaused() {
        return player!=null && player.getStatus() == LStatus.STATE_PAUSED;
    }

    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    public void loadMedia() {
        MediaPlayerContext mediaContext = getMediaContext();
        if (player != null && mediaContext != null) {
            // Nothing loads when the view or its media context is missing; params and config are
            // read from the media context at call time.
            player.setDataSource(mediaContext.getParams(), mediaContext.getConfig());
        }
    }

    public long getPlaybackPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // -1 means no player; ProgressAdapter.dispatchProgress drops reports with negative values.
        return -1L;
    }

    public long getMediaDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return -1L;
    }

    public void refreshDisplay() {
        // Here the display is refreshed by releasing the media context's DanmakuController, if one
        // exists.
        if (getRenderer() != null) {
            getRenderer().release();
        }
    }

    private DanmakuController getRenderer() {
        if (getMediaContext() != null) {
            return getMediaContext().getDanmakuController();
        }
        return null;
    }

    private MediaPlayerContext getMediaContext() {
        if (player != null) {
            return player.getMediaContext();
        }
        return null;
    }

    @Override
    public PlaybackCallback getCallback() {
        if (player != null && player.getMediaContext() != null) {
            return player.getMediaContext().getListener();
        }
        return null;
    }

    public PlaybackOptions getConfig() {
        MediaPlayerContext mediaContext = getMediaContext();
        if (mediaContext != null) {
            return mediaContext.getConfig();
        }
        return null;
    }

    public boolean isLooping() {
        MediaPlayerContext mediaContext = getMediaContext();
        if (mediaContext != null) {
            // FreeDataAdapter uses this flag to decide whether the extra params from
            // getExtraParams get their URLs rewritten too.
            return mediaContext.hasParamsPair();
        }
        return false;
    }

    public VideoParams[] getExtraParams() {
        MediaPlayerContext mediaContext = getMediaContext();
        if (mediaContext != null) {
            return mediaContext.getParamsPair();
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the view after the chain is released turns every later call into a no-op.
        this.player = null;
    }
}
