package com.bilibili.mediasdk.api;

/**
 * An audio effect appended to one of the engine's audio paths (see BBMediaEngine.appendAudioFx):
 * its display name, the id to address it by, and which kind of parameters it takes.
 */
public class BBCaptureAudioFx {

    public enum AudioFxConfigurableType {
        NONE,
        PITCH,
        TEMPO,
        REVERB,
        EQUALIZER
    }

    public static class AudioFxBean {
        public final String name;
        public final String id;
        public final AudioFxConfigurableType type;

        public AudioFxBean(String name, String id, AudioFxConfigurableType type) {
            this.name = name;
            this.id = id;
            this.type = type;
        }
    }
}
