package app.common;

/** What the music player tells its user: prepared (with the track's length), an error, the first progress. */
public interface MusicPlayerCallbacks {
    interface PreparedListener {
        void onMusicPlayerPrepared(long currentTime, long duration);
    }

    interface ErrorListener {
        boolean onError(int what, int extra);
    }

    interface ProgressListener {
        void onProgress(long currentPosition, long duration);
    }
}
