package unnamed;

/**
 * Whether the Baidu mix path is taking the video frames, and how many it has taken.
 */
public final class MixState {
    public volatile boolean active;
    public volatile long frameCount;

    public void onVideoFrame() {
        if (active) {
            frameCount++;
        }
    }
}
