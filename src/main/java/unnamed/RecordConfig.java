package unnamed;

/**
 * Audio and video settings handed to a Recorder when it prepares.
 */
public final class RecordConfig {
    public static class AudioConfig {
    }

    public static class VideoConfig {
    }
}
