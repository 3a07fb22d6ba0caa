/*
 * Receives playback state and commands from the adapter chain; adapters reach it through
 * PlayerAdapter, which reads it from the player's media context.
 */
package app.common;

import android.os.Bundle;

public interface PlaybackCallback {
    boolean onCommand(int what, Bundle extra);

    void onCompletion();

    void onResume();

    void onBuffering();

    void onStopped();

    void onPlayStarted();

    void setPaused(boolean isLegal);

    void onPauseRequested();

    void onProgressReport(long current, int percentage, long duration, long playedTime, boolean formIncome);
}
