/*
 * Gives each listener callback an empty or fixed default, so subclasses override only what they
 * need, and builds page player views wired back to this listener.
 */
package app.common;

import android.content.Context;

/**
 * Listener with no-op defaults that also creates page players bound to it.
 */

public abstract class PagePlayerAdapter implements PlayerEventListener {
    /**
     * The tag is set before this adapter is registered, so the view can pass it to canHandle and
     * isFinished.
     */
    public PagePlayerView createPlayer(Context context, PlaybackOptions playerConfig, Object tag) {
        PagePlayerView pagePlayerView = new PagePlayerView(context, playerConfig);
        pagePlayerView.setPlayerTag(tag);
        pagePlayerView.setPlayerOuterListener(this);
        return pagePlayerView;
    }

    @Override
    public void onVideoStart(long startPosMs) {

    }

    @Override
    public void onPlayProgress(long currentMsec, int percent, long liveTime, long totalTime) {

    }

    /**
     * With this default, the view's updateTag is false, so no error toast and no progress or stop
     * notifications are sent.
     */
    @Override
    public boolean canHandle(Object playerTag) {
        return false;
    }

    @Override
    public void onVideoEnd(long n
    ) {

    }

    /**
     * With this default, onPlayStarted in the view never pauses playback.
     */
    @Override
    public boolean isFinished(Object playerTag) {
        return true;
    }

    @Override
    public void onVideoPause(long playPositionMs) {

    }

    @Override
    public void onVideoStop(long playPositionMs) {

    }

    @Override
    public void notifyPageEnd() {

    }
}
