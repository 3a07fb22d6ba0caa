/*
 * Receives audio on five inputs and sends each onward. outputOne to outputFour pass buffers into
 * their own ProcessorChain, each holding one AudioEffectProcessor built with a consumer defined
 * here; the consumer for chain one forwards to dataSink, while those for chains two to four copy
 * the data, play it on a lazily created AudioTrack and forward it to a PcmSink. outputFive skips
 * processing and forwards straight to offerFour, and volumeControl mutes or restores the third
 * track and releases it on reset.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 用于处理录制音源通道映射以及声音衰减处理
 */

public final class AudioRouter {

    public ProcessorChain mixerOne = null;
    public ProcessorChain mixerTwo = null;
    public ProcessorChain mixerThree = null;
    public ProcessorChain mixerFour = null;

    public AudioEffectProcessor pipeOne = null;
    public AudioEffectProcessor pipeTwo = null;
    public AudioEffectProcessor pipeThree = null;
    public AudioEffectProcessor pipeFour = null;

    public AudioTrack trackOne = null;
    public AudioTrack trackTwo = null;
    AudioTrack trackThree = null;

    public byte[] channelOneData;
    public byte[] channelTwoData;
    public byte[] channelThreeData;

    AudioDataSink dataSink = null;
    AudioChannelDispatcher.PcmSink offerOne = null;
    AudioChannelDispatcher.PcmSink offerTwo = null;
    AudioChannelDispatcher.PcmSink offerThree = null;
    AudioChannelDispatcher.PcmSink offerFour = null;

    /**
     * The pipe consumers are fields declared further down, but Java runs every field initializer
     * before the constructor body, so they are already set when passed here.
     */
    public AudioRouter() {

        mixerOne = new ProcessorChain();
        pipeOne = new AudioEffectProcessor(pipeOneSink);
        mixerOne.add(pipeOne);

        mixerTwo = new ProcessorChain();
        pipeTwo = new AudioEffectProcessor(pipeTwoSink);
        mixerTwo.add(pipeTwo);

        mixerThree = new ProcessorChain();
        pipeThree = new AudioEffectProcessor(pipeThreeSink);
        mixerThree.add(pipeThree);

        mixerFour = new ProcessorChain();
        pipeFour = new AudioEffectProcessor(pipeFourSink);
        mixerFour.add(pipeFour);
    }

    public AudioDataSink outputOne = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            // pipeOneSink, the consumer given to pipeOne, does nothing while dataSink is null.
            mixerOne.process(buffer);
        }
    };

    private AudioDataConsumer pipeOneSink = new AudioDataConsumer() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            if (dataSink != null) {
                dataSink.onAudioData(buffer);
            }
        }
    };

    public AudioDataSink outputTwo = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            mixerTwo.process(buffer);
        }
    };

    private AudioDataConsumer pipeTwoSink = new AudioDataConsumer() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {

            // The copy array is reallocated only when the incoming size changes, so equal-sized
            // buffers keep reusing one array.
            if (channelOneData == null || channelOneData.length != buffer.getData().length) {
                channelOneData = new byte[buffer.getData().length];
            }
            System.arraycopy(buffer.getData(), 0, channelOneData, 0, buffer.getData().length);

            // The track takes its format from the first buffer: a channel count of 1 gives mono
            // and any other count stereo, 16-bit PCM at that buffer's rate with the minimum buffer
            // size; later buffers play through the same track whatever their format.
            if (trackOne == null) {
                int channel = (buffer.getAudioChannel() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
                int size = AudioTrack.getMinBufferSize(
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT
                );
                trackOne = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT,
                        size,
                        AudioTrack.MODE_STREAM);
                trackOne.play();
            }
            if (trackOne != null) {
                // Plays the copy rather than the caller's array, starting at the buffer's offset.
                trackOne.write(channelOneData, buffer.getOffset(), channelOneData.length);
            }
            // The data length goes into the offset parameter and getSamples() into bytePerSample;
            // the dispatcher's PCM sinks return that offset argument unchanged.
            if (offerOne != null) {
                offerOne.onPcmData(buffer.getData(),
                        buffer.getData().length,
                        buffer.getSampleRate(),
                        buffer.getAudioChannel(),
                        buffer.getSamples());
            }
        }
    };

    public AudioDataSink outputThree = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            mixerThree.process(buffer);
        }
    };

    private AudioDataConsumer pipeThreeSink = new AudioDataConsumer() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {

            if (channelTwoData == null || channelTwoData.length != buffer.getData().length) {
                channelTwoData = new byte[buffer.getData().length];
            }
            System.arraycopy(buffer.getData(), 0, channelTwoData, 0, buffer.getData().length);

            if (trackTwo == null) {
                int channel = (buffer.getAudioChannel() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
                int size = AudioTrack.getMinBufferSize(
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT
                );
                trackTwo = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT,
                        size,
                        AudioTrack.MODE_STREAM);
                trackTwo.play();
            }
            if (trackTwo != null) {
                trackTwo.write(channelTwoData, buffer.getOffset(), channelTwoData.length);
            }
            if (offerTwo != null) {
                offerTwo.onPcmData(buffer.getData(),
                        buffer.getData().length,
                        buffer.getSampleRate(),
                        buffer.getAudioChannel(),
                        buffer.getSamples());
            }
        }
    };

    public AudioDataSink outputFour = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            mixerFour.process(buffer);
        }
    };

    private AudioDataConsumer pipeFourSink = new AudioDataConsumer() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            if (channelThreeData == null || channelThreeData.length != buffer.getData().length) {
                channelThreeData = new byte[buffer.getData().length];
            }
            System.arraycopy(buffer.getData(), 0, channelThreeData, 0, buffer.getData().length);

            // volumeControl.onReset can release trackThree, in which case the next buffer here
            // builds a new track by the same rules as trackOne.
            if (trackThree == null) {
                int channel = (buffer.getAudioChannel() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
                int size = AudioTrack.getMinBufferSize(
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT
                );
                trackThree = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        buffer.getSampleRate(),
                        channel,
                        AudioFormat.ENCODING_PCM_16BIT,
                        size,
                        AudioTrack.MODE_STREAM);
                trackThree.play();
            }
            // No null check is needed because the block above either leaves trackThree set or
            // throws.
            trackThree.write(channelThreeData, buffer.getOffset(), channelThreeData.length);
            if (offerThree != null) {
                offerThree.onPcmData(buffer.getData(),
                        buffer.getData().length,
                        buffer.getSampleRate(),
                        buffer.getAudioChannel(),
                        buffer.getSamples());
            }
        }
    };

    public AudioDataSink outputFive = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData buffer) {
            // Bypasses every processing chain; the call is dropped when the buffer or offerFour is
            // null.
            if (offerFour != null && buffer != null) {
                offerFour.onPcmData(buffer.getData(),
                        buffer.getData().length,
                        buffer.getSampleRate(),
                        buffer.getAudioChannel(),
                        buffer.getSamples());
            }
        }
    };

    /**
     * Affects only trackThree and does nothing before that track exists: while active both sides
     * are set to the minimum volume, otherwise to the maximum.
     */
    public ProcessingStateListener volumeControl = new ProcessingStateListener() {
        @Override
        public void onActiveChanged(boolean isActive) {
            if (trackThree != null) {
                if (isActive) {
                    trackThree.setStereoVolume(AudioTrack.getMinVolume(), AudioTrack.getMinVolume());
                } else {
                    trackThree.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                }
            }
        }

        // Stops and releases the track and clears the field, so the next buffer reaching
        // pipeFourSink creates a fresh one.
        @Override
        public void onReset() {
            if (trackThree != null) {
                trackThree.stop();
                trackThree.release();
                trackThree = null;
            }
        }
    };
}
