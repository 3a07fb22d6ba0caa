/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

/** Stand-in: the sticker engine's sound channel; with no engine no sound is ever announced. */
public class STSoundPlay {
    private PlayControlListener listener;

    public interface PlayControlListener {
        void onSoundLoaded(String name, byte[] data);

        void onStartPlay(String name, int loop);

        void onStopPlay(String name);

        void onSoundPause(String name);

        void onSoundResume(String name);
    }

    public void setPlayControlListener(PlayControlListener listener) {
        this.listener = listener;
    }

    public PlayControlListener getPlayControlListener() {
        return listener;
    }
}
