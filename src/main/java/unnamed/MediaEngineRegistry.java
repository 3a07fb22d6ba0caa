/*
 * Holds shared media state: thread-safe maps keyed by string for players, audio tracks, handles,
 * PCM callbacks and processor sessions, plus a reverse map from player to key. The constructor
 * builds an AudioMixController whose mixed output goes to rawDataSink once that field is set.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaEngineRegistry {
    private Context context;
    public AudioMixController audioSource;
    public boolean prepared;
    /**
     * ConcurrentHashMap rejects null keys and values, so every entry put into these maps must be
     * non-null.
     */
    public Map<String, IjkMediaPlayer> players = new ConcurrentHashMap<>();
    public Map<String, AudioTrack> audioTracks = new ConcurrentHashMap<>();
    public Map<String, Object> handles = new ConcurrentHashMap<>();
    public Map<String, BBMediaEngine.IAudioPcmOfferCallback> pcmCallbacks = new ConcurrentHashMap<>();
    public Map<String, ProcessorChain> sessions = new ConcurrentHashMap<>();
    public Map<IjkMediaPlayer, String> playerKeys = new ConcurrentHashMap<>();
    public AudioChannelDispatcher.ChannelSwitchListener playbackListener;
    public AudioDataSink rawDataSink;


    public MediaEngineRegistry(Context context) {
    this.context = context;
    audioSource = new AudioMixController();
    // Instance field initializers run before the constructor body, so audioCallback is already
    // non-null here even though it is declared below.
    audioSource.dataListener = audioCallback;
}

    // 将混音后的原始音频数据转交给 rawDataSink
    private AudioMixController.MixOutputListener audioCallback = new AudioMixController.MixOutputListener() {
        @Override
        public void onDataReady(BBAudioRawData rawData) {
            // Mixed data that arrives while rawDataSink is still null is dropped.
            if (rawDataSink != null) {
                rawDataSink.onAudioData(rawData);
            }
        }
    };

}
