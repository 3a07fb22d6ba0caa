/*
 * Callback that receives each audio frame produced by a processor.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 音频数据消费者
 */
public interface AudioDataConsumer {
    void onAudioData(BBAudioRawData rawData);
}
