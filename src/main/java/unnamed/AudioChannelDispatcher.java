/*
 * Routes audio from five inputs, four PCM sinks taking byte arrays and rawSinkOne taking ready
 * BBAudioRawData objects, into one shared AudioMixController, with each input owning its own
 * lazily created mix callback. Each input first tests its own bit of channelMask and drops the
 * data when that bit is clear; otherwise it creates its callback on first use and pushes the data
 * to it. switchListener tears a callback down by ID, and removeListener, registered on the
 * controller, clears whichever field held a callback the controller removed, so the next accepted
 * data on that input creates a fresh one.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 音源数据转发
 */

public final class AudioChannelDispatcher {

    // 通道的chooseMask
    public int channelMask = 0x0F;

    // 混音控制器创建的回调监听器
    public BBMediaEngine.IAudioPcmOfferCallback channelOneCallback = null;
    public BBMediaEngine.IAudioPcmOfferCallback channelTwoCallback = null;
    public BBMediaEngine.IAudioPcmOfferCallback channelThreeCallback = null;
    public BBMediaEngine.IAudioPcmOfferCallback channelFourCallback = null;
    public BBMediaEngine.IAudioPcmOfferCallback channelFiveCallback = null;

    // 监听器List
    public List<BBMediaEngine.IAudioPcmOfferCallback> callbackList = new ArrayList<>();
    // 混音控制器
    public AudioMixController mixController;

    /**
     * Field initializers, removeListener among them, run before this body, so the remover handed
     * to the controller is already set; the controller calls it from removeCallback to keep these
     * fields in step with its maps.
     */
    public AudioChannelDispatcher() {
        mixController = new AudioMixController();
        mixController.callbackRemover = removeListener;
    }

    public interface PcmSink {
        int onPcmData(byte[] data, int offset, int sampleRate, int channel, int bytePerSample);
    }

    public interface ChannelSwitchListener {
        void onChannelSwitch(int channelID);
    }

    // 监听PCM数据输入
    public PcmSink pcmSinkOne = new PcmSink() {
        @Override
        public int onPcmData(byte[] data, int offset, int sampleRate, int channel, int bytePerSample) {
            // Bit 2 gates this sink; the default mask 0x0F has bits 1, 2, 4 and 8 set, so this
            // sink, pcmSinkTwo, pcmSinkThree and rawSinkOne pass data by default.
            if ((channelMask & 2) == 0) {
                return offset; // 丢数据
            }
            // Created on demand, so a callback removed by switchListener or by the controller is
            // replaced on the next accepted chunk.
            if (channelOneCallback == null) {
                channelOneCallback = mixController.createCallback();
            }
            // The first constructor argument differs per sink: 2 here, 3 in pcmSinkTwo and 4 in
            // both pcmSinkThree and pcmSinkFour.
            BBAudioRawData rawData = new BBAudioRawData(2, sampleRate, channel, 2, 0, offset, bytePerSample, data);
            channelOneCallback.onAudioRawDataAvailable(rawData);
            // Every PCM sink returns its offset argument unchanged, whether the chunk was dropped
            // or forwarded.
            return offset;
        }
    };

    public PcmSink pcmSinkTwo = new PcmSink() {
        @Override
        public int onPcmData(byte[] data, int offset, int sampleRate, int channel, int bytePerSample) {
            if ((channelMask & 8) == 0) {
                return offset; // 丢弃
            }
            if (channelTwoCallback == null) {
                channelTwoCallback = mixController.createCallback();
            }
            BBAudioRawData rawData = new BBAudioRawData(3, sampleRate, channel, 2, 0, offset, bytePerSample, data);
            channelTwoCallback.onAudioRawDataAvailable(rawData);
            return offset;
        }
    };

    // 监听音频数据输入
    public AudioDataSink rawSinkOne = new AudioDataSink() {
        @Override
        public void onAudioData(BBAudioRawData data) {
            // Bit 1 gates this sink; unlike the PCM sinks it forwards the caller's object itself
            // instead of building a new one.
            if ((channelMask & 1) == 0) {
                return; // 丢弃
            }
            if (channelThreeCallback == null) {
                channelThreeCallback = mixController.createCallback();
            }
            channelThreeCallback.onAudioRawDataAvailable(data);
        }
    };

    public PcmSink pcmSinkThree = new PcmSink() {
        @Override
        public int onPcmData(byte[] data, int offset, int sampleRate, int channel, int bytePerSample) {
            if ((channelMask & 4) == 0) {
                return offset; // 丢弃
            }
            if (channelFourCallback == null) {
                channelFourCallback = mixController.createCallback();
            }
            BBAudioRawData rawData = new BBAudioRawData(4, sampleRate, channel, 2, 0, offset, bytePerSample, data);
            channelFourCallback.onAudioRawDataAvailable(rawData);
            return offset;
        }
    };

    public PcmSink pcmSinkFour = new PcmSink() {
        @Override
        public int onPcmData(byte[] data, int offset, int sampleRate, int channel, int bytePerSample) {
            // Bit 16 is clear in the default mask 0x0F, so this sink drops everything until
            // channelMask is changed to include it.
            if ((channelMask & 16) == 0) {
                return offset; // 丢弃
            }
            if (channelFiveCallback == null) {
                channelFiveCallback = mixController.createCallback();
            }
            BBAudioRawData rawData = new BBAudioRawData(4, sampleRate, channel, 2, 0, offset, bytePerSample, data);
            channelFiveCallback.onAudioRawDataAvailable(rawData);
            return offset;
        }
    };

    /**
     * Maps an ID to the callback it tears down: 0 to rawSinkOne's, 1 to pcmSinkOne's, 2 to
     * pcmSinkTwo's, 3 to pcmSinkThree's and 4 to pcmSinkFour's; any other ID does nothing, and a
     * null callback is ignored by removeCallback.
     */
    public ChannelSwitchListener switchListener = new ChannelSwitchListener() {
        @Override
        public void onChannelSwitch(int channelID) {
            switch (channelID) {
                case 0:
                    // removeCallback stops the controller's queue and poller for this callback
                    // and, through removeListener, already clears this same field.
                    mixController.removeCallback(channelThreeCallback);
                    channelThreeCallback = null;
                    break;
                case 1:
                    mixController.removeCallback(channelOneCallback);
                    channelOneCallback = null;
                    break;
                case 2:
                    mixController.removeCallback(channelTwoCallback);
                    channelTwoCallback = null;
                    break;
                case 3:
                    mixController.removeCallback(channelFourCallback);
                    channelFourCallback = null;
                    break;
                case 4:
                    mixController.removeCallback(channelFiveCallback);
                    channelFiveCallback = null;
                    break;
            }
        }
    };

    /**
     * Called by the controller whenever it removes a callback, including one dropped for
     * delivering no data; it compares by identity and clears only the first field that holds the
     * callback.
     */
    private CallbackRemover removeListener = new CallbackRemover() {
        @Override
        public void removeCallbackEntry(BBMediaEngine.IAudioPcmOfferCallback listener) {
            if (listener == channelOneCallback) {
                channelOneCallback = null;
            } else if (listener == channelTwoCallback) {
                channelTwoCallback = null;
            } else if (listener == channelThreeCallback) {
                channelThreeCallback = null;
            } else if (listener == channelFourCallback) {
                channelFourCallback = null;
            } else if (listener == channelFiveCallback) {
                channelFiveCallback = null;
            }
        }
    };

    /**
     * Implemented by removeListener and called by AudioMixController.removeCallback once the
     * callback's queue and poller are gone.
     */
    public interface CallbackRemover {
        void removeCallbackEntry(BBMediaEngine.IAudioPcmOfferCallback listener);
    }
}
