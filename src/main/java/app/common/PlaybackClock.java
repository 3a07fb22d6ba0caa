/*
 * Playback time source; the render thread compares getStartTime against item times.
 */
package app.common;

public interface PlaybackClock {

    long getCurrentTime();

    long getStartTime();

    boolean isPlaying();
}
