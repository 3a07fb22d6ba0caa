/*
 * Callbacks a page player view sends its owner: tag checks, video start, pause, stop and end by
 * id, page end, and progress.
 */
package app.common;

public interface PlayerEventListener {
    boolean canHandle(Object tag);

    boolean isFinished(Object tag);

    int getType();

    void onVideoStart(long svid);

    void onVideoPause(long svid);

    void onVideoStop(long svid);

    void onVideoEnd(long svid);

    void notifyPageEnd();

    void onPlayProgress(long currentPos, int totalPos, long totalBufferSec, long totalLength);
}
