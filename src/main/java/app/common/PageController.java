/*
 * Drives paged playback and hands out the current, next or svid-matched page player.
 */
package app.common;

public interface PageController {
    void start();

    void seekTo(int pos);

    void pause(int flag);

    void setMode(int mode);

    PagePlayerView getCurrent();

    PagePlayerView getNext();

    PagePlayerView getPlayerBySvid(long svid);

    void stop();
}
