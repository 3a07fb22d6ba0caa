/*
 * Runs captured audio frames through a native BLAudioEffect engine and hands the effected audio to
 * an AudioDataConsumer, while returning the input frame unchanged. process creates the engine on
 * the first frame and rebuilds it whenever the channel count or sample rate changes. Effect and
 * parameter calls are refused until that first frame, and again after release. Each frame is
 * copied into a reused buffer and sent to the engine. Output is then drained in 4096-byte chunks,
 * each labelled as 44100 Hz stereo. release frees the native engine and resets state, so the next
 * frame builds a fresh engine.
 */
package unnamed;

import android.media.AudioFormat;

import com.bilibili.libaudioeffect.BLAudioEffect;
import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBCaptureAudioFx;

import tv.danmaku.android.log.BLog;

/**
 * 单独使用音效processor
 */
public final class AudioEffectProcessor implements AudioProcessor {

    /**
     * Format of the last frame the engine was built for; a mismatch with an incoming frame
     * triggers a rebuild.
     */
    private int sampleRate;
    private int channels;
    /**
     * Set by the first process call and cleared by release; the remove and parameter methods
     * return false or null while it is false.
     */
    private boolean initialized;
    private String tag = "AudioNodeFxProcess";
    /**
     * These fixed values are stamped on every output chunk; format code 2 equals
     * AudioFormat.ENCODING_PCM_16BIT.
     */
    private final int outputSampleRate = 44100;
    private final int outputChannels = 2;
    private final int outputFormatCode = 2;
    /**
     * Size of each receive array, and the size reported for every output chunk.
     */
    private final int bufferSize = 4096;
    /**
     * Passed as the engine's second format argument and as the format code for _receiveSamples.
     */
    private BLAudioEffect.c inputFormat = BLAudioEffect.c.PCM_INT16;

    private BLAudioEffect engine = null;
    /**
     * Chosen in process from the frame's encoding; for encodings other than 16-bit and float it
     * keeps its previous value.
     */
    private BLAudioEffect.c outputFormat = BLAudioEffect.c.PCM_INT16;
    /**
     * Holds a copy of the current frame's bytes and is reallocated only when the frame length
     * changes.
     */
    private byte[] buffer = null;
    private AudioDataConsumer consumer;

    public AudioEffectProcessor(AudioDataConsumer audioDataConsumer) {
        this.consumer = audioDataConsumer;
    }

    // 音效名称 返回音效实例构造
    public final BBCaptureAudioFx.AudioFxBean addEffect(String fxName) {
        // The engine exists only between the first processed frame and release, so outside that
        // window this returns null.
        if (engine == null) {
            return null;
        }
        BBCaptureAudioFx.AudioFxBean audioFxBean = null;
        try {
            String effectName;
            // A null name appends nothing and leads to the NONE type below.
            if (fxName == null) {
                effectName = null;
            } else {
                // Appends the effect file to the native engine and returns its id, which is then
                // used for the type and name lookups. A null id is turned into an exception; the
                // catch logs it and the method returns null.
                effectName = BLAudioEffect._appendAudioEffectWithFile(engine.a_4, fxName);
                if (effectName == null) {
                    throw engine.new d("append with parameters error.");
                }
            }
            BLAudioEffect.e configurableType;
            if (effectName != null) {
                // The native type code is first matched against each constant's f value.
                int typeValue = BLAudioEffect._getConfigurableType(engine.a_4, effectName);
                configurableType = null;
                for (BLAudioEffect.e candidate : BLAudioEffect.e.values()) {
                    if (candidate.f == typeValue) {
                        configurableType = candidate;
                        break;
                    }
                }
                // 没有匹配的值时按序号取
                if (configurableType == null) {
                    // If no constant matches, the code is used as a position in values().
                    configurableType = BLAudioEffect.e.values()[typeValue];
                }
            } else {
                configurableType = BLAudioEffect.e.NONE;
            }
            BLog.d(tag, "convertConfigurableType: type = " + configurableType.f);
            BBCaptureAudioFx.AudioFxConfigurableType type;
            // Maps the engine's type one-to-one onto the SDK's AudioFxConfigurableType; anything
            // unlisted becomes NONE.
            switch (configurableType) {
                case NONE:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.NONE;
                    break;
                case PITCH:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.PITCH;
                    break;
                case TEMPO:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.TEMPO;
                    break;
                case REVERB:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.REVERB;
                    break;
                case EQUALIZER:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.EQUALIZER;
                    break;
                default:
                    type = BBCaptureAudioFx.AudioFxConfigurableType.NONE;
                    break;
            }
            BLog.d(tag, "setFx: effectId = " + effectName);
            // Looks up the effect's display name; the bean pairs it with the id and type.
            String fxAudioName = engine.a(effectName, BLAudioEffect.a.Effect_Name);
            audioFxBean = new BBCaptureAudioFx.AudioFxBean(fxAudioName, effectName, type);
        } catch (BLAudioEffect.d e) {
            BLog.e(tag, "appendAudioEffectWithFile error , " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return audioFxBean;
    }

    public final boolean removeEffect(String fxName) {
        // The guard is the initialized flag, not the engine, so true only means the call was
        // forwarded.
        if (!initialized) {
            BLog.d(tag, "removeAudioEffect , not initialized");
            return false;
        }
        engine.a(fxName);
        return true;
    }

    public final boolean removeAllEffects() {
        if (!initialized) {
            BLog.d(tag, "removeAllAudioEffect , not initialized");
            return false;
        }
        engine.a();
        return true;
    }

    public final boolean setEffectParameter(String fxName, String key, float value) {
        if (!initialized) {
            BLog.d(tag, "setFxParameter, not initialized");
            return false;
        }

        // An all-digit key is a band index. The band is selected first and then its gain in dB is
        // set, so the two calls must stay in this order. Example: key "3" with value -6 selects
        // band 3 and sets it to "-6.0".
        if (key.matches("[0-9]+")) {
            engine.a(fxName, BLAudioEffect.a.Equalizer_EnableBand, key);
            engine.a(fxName, BLAudioEffect.a.Equalizer_BandGainIndB, String.valueOf(value));
        } else {
            // Other keys go through parseParameterKey, and an unrecognised key maps to null.
            engine.a(fxName, parseParameterKey(key), String.valueOf(value));
        }
        return true;
    }

    public final String getEffectParameter(String fxName, String key) {
        if (!initialized) {
            BLog.d(tag, "getFxParameter, not initialized");
            return null;
        }
        String value;
        if (key.matches("[0-9]+")) {
            // Selecting the band changes engine state, so the read below returns that band's gain.
            engine.a(fxName, BLAudioEffect.a.Equalizer_EnableBand, key);
            value = engine.a(fxName, BLAudioEffect.a.Equalizer_BandGainIndB);
        } else {
            value = engine.a(fxName, parseParameterKey(key));
        }
        return value;
    }

    @Override
    public final synchronized BBAudioRawData process(BBAudioRawData data) {
        if (data == null) {
            return null;
        }
        // Rebuilds on the first frame and whenever the channel count or sample rate changes. A
        // change of encoding alone does not trigger a rebuild.
        if (!initialized || channels != data.getAudioChannel() || sampleRate != data.getSampleRate()) {
            initialized = true;
            int sr = data.getSampleRate();
            int ch = data.getAudioChannel();
            int fmtCode = data.getAudioFormat();
            // The old native handle is freed before the new one is created, so only one exists at
            // a time.
            releaseEngine();
            switch (fmtCode) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    outputFormat = BLAudioEffect.c.PCM_INT16;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    outputFormat = BLAudioEffect.c.PCM_FLOAT32;
                    break;
            }
            sampleRate = sr;
            channels = ch;
            engine = new BLAudioEffect(sr, ch, outputFormat, inputFormat);
            BLAudioEffect._setEngineKeyValue(engine.a_4, BLAudioEffect.b_2.Return_EqualLength.b, "1");
        }
        // With steady frame sizes, no buffer is allocated per frame.
        if (buffer == null || buffer.length != data.getData().length) {
            buffer = new byte[data.getData().length];
        }

        System.arraycopy(data.getData(), 0, buffer, 0, data.getData().length);

        int length = buffer.length;
        if (buffer.length >= length) {
            // Sends the whole copied frame with the frame's own channel count and the outputFormat
            // code.
            BLAudioEffect._sendSamples(engine.a_4, buffer, buffer.length, length, data.getAudioChannel(), outputFormat.c);
        }
        int left;
        // Drains the engine until it returns 0 or less. Each chunk gets a fresh array, so a
        // consumer holding an earlier chunk is not overwritten.
        do {
            byte[] outBuffer = new byte[bufferSize];
            left = BLAudioEffect._receiveSamples(engine.a_4, outBuffer, bufferSize, bufferSize, outputChannels, inputFormat.c);
            if (left > 0) {
                // Any positive return produces a chunk reported as the full 4096 bytes, with
                // offset and source type taken from the input frame.
                consumer.onAudioData(convertData(data, outBuffer, bufferSize, outputSampleRate, outputChannels, outputFormatCode));
            }
        } while (left > 0);

        // The input frame is returned untouched, so the effected audio reaches only the consumer
        // and not the next processor in a chain.
        return data;
    }

    @Override
    public final void release() {
        releaseEngine();
        initialized = false;
        buffer = null;
    }

    /**
     * Maps the five supported string keys to engine parameter keys; any other string returns null.
     */
    private static BLAudioEffect.a parseParameterKey(String key) {
        BLAudioEffect.a effectKey = null;
        switch (key) {
            case "Reverb_Reverberance":
                effectKey = BLAudioEffect.a.Reverb_Reverberance;
                break;
            case "Reverb_RoomSize":
                effectKey = BLAudioEffect.a.Reverb_RoomSize;
                break;
            case "Reverb_WetGainIndB":
                effectKey = BLAudioEffect.a.Reverb_WetGainIndB;
                break;
            case "Soundtouch_Pitch":
                effectKey = BLAudioEffect.a.Soundtouch_Pitch;
                break;
            case "Tempo_Factor":
                effectKey = BLAudioEffect.a.Tempo_Factor;
                break;
        }
        return effectKey;
    }

    private void releaseEngine() {
        if (engine != null) {
            BLAudioEffect._releaseNativeBean(engine.a_4);
            engine = null;
        }
    }

    private static BBAudioRawData convertData(BBAudioRawData templet, byte[] data, int size, int sampleRate, int channels, int format) {
        BBAudioRawData result = new BBAudioRawData();
        result.setData(data);
        result.setSize(size);
        result.setAudioChannel(channels);
        result.setAudioFormat(format);
        result.setOffset(templet.getOffset());
        result.setSampleRate(sampleRate);
        result.setSourceType(templet.getSourceType());
        return result;
    }
}
