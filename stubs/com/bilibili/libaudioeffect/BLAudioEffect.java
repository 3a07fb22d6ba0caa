/* Stand-in for the audio-effect engine (com.bilibili.libaudioeffect), a native library that can
 * not be had. It keeps the effects appended to each engine and their parameters, and passes the
 * samples through unchanged (equal length in and out), since the native DSP is not here. */
package com.bilibili.libaudioeffect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BLAudioEffect {

    /** Sample format, with its format code. */
    public enum c {
        PCM_INT16(2),
        PCM_FLOAT32(4);

        public final int c;

        c(int code) {
            this.c = code;
        }
    }

    /** Which parameters an effect takes. */
    public enum e {
        NONE(0),
        PITCH(1),
        TEMPO(2),
        REVERB(3),
        EQUALIZER(4);

        public final int f;

        e(int type) {
            this.f = type;
        }
    }

    /** Effect parameter keys. */
    public enum a {
        Effect_Name,
        Equalizer_EnableBand,
        Equalizer_BandGainIndB,
        Reverb_Reverberance,
        Reverb_RoomSize,
        Reverb_WetGainIndB,
        Soundtouch_Pitch,
        Tempo_Factor
    }

    /** Engine keys. */
    public enum b_2 {
        Return_EqualLength("return_equal_length");

        public final String b;

        b_2(String key) {
            this.b = key;
        }
    }

    /** An engine call that failed. */
    public class d extends Exception {
        public d(String message) {
            super(message);
        }
    }

    private static final class Engine {
        final Map<String, Map<a, String>> effects = new LinkedHashMap<>();
        final Map<String, String> keys = new ConcurrentHashMap<>();
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    }

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();

    /** Native handle of this engine. */
    public final long a_4;

    public BLAudioEffect(int sampleRate, int channels, c outputFormat, c inputFormat) {
        a_4 = NEXT.getAndIncrement();
        ENGINES.put(a_4, new Engine());
    }

    /** Appends the effect described by the file; returns its id (the file's name), or null. */
    public static String _appendAudioEffectWithFile(long handle, String file) {
        Engine engine = ENGINES.get(handle);
        if (engine == null || file == null || !new File(file).isFile()) {
            return null;
        }
        String name = new File(file).getName();
        int dot = name.lastIndexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name;
        synchronized (engine) {
            Map<a, String> params = new LinkedHashMap<>();
            params.put(a.Effect_Name, id);
            engine.effects.put(id, params);
        }
        return id;
    }

    /** The kind of the effect, from its id: pitch, tempo, reverb, eq or none. */
    public static int _getConfigurableType(long handle, String effectId) {
        String id = effectId.toLowerCase();
        if (id.contains("pitch")) {
            return e.PITCH.f;
        } else if (id.contains("tempo")) {
            return e.TEMPO.f;
        } else if (id.contains("reverb")) {
            return e.REVERB.f;
        } else if (id.contains("eq")) {
            return e.EQUALIZER.f;
        }
        return e.NONE.f;
    }

    public static void _setEngineKeyValue(long handle, String key, String value) {
        Engine engine = ENGINES.get(handle);
        if (engine != null) {
            engine.keys.put(key, value);
        }
    }

    public static int _sendSamples(long handle, byte[] data, int capacity, int size, int channels, int format) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return -1;
        }
        synchronized (engine) {
            engine.pending.write(data, 0, Math.min(size, data.length));
        }
        return size;
    }

    /** Moves up to size pending bytes into out; returns how many. */
    public static int _receiveSamples(long handle, byte[] out, int capacity, int size, int channels, int format) {
        Engine engine = ENGINES.get(handle);
        if (engine == null) {
            return 0;
        }
        synchronized (engine) {
            byte[] all = engine.pending.toByteArray();
            int n = Math.min(Math.min(size, out.length), all.length);
            System.arraycopy(all, 0, out, 0, n);
            engine.pending.reset();
            engine.pending.write(all, n, all.length - n);
            return n;
        }
    }

    public static void _releaseNativeBean(long handle) {
        ENGINES.remove(handle);
    }

    /** A parameter of an effect, or null. */
    public String a(String effectId, a key) {
        Engine engine = ENGINES.get(a_4);
        if (engine == null) {
            return null;
        }
        synchronized (engine) {
            Map<a, String> params = engine.effects.get(effectId);
            return params == null ? null : params.get(key);
        }
    }

    public void a(String effectId, a key, String value) {
        Engine engine = ENGINES.get(a_4);
        if (engine == null || key == null) {
            return;
        }
        synchronized (engine) {
            Map<a, String> params = engine.effects.get(effectId);
            if (params != null) {
                params.put(key, value);
            }
        }
    }

    /** Removes one effect. */
    public void a(String effectId) {
        Engine engine = ENGINES.get(a_4);
        if (engine != null) {
            synchronized (engine) {
                engine.effects.remove(effectId);
            }
        }
    }

    /** Removes all effects. */
    public void a() {
        Engine engine = ENGINES.get(a_4);
        if (engine != null) {
            synchronized (engine) {
                engine.effects.clear();
            }
        }
    }
}
