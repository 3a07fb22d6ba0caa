package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 音频数据接收接口
 */
public interface AudioDataSink {

    /**
     * en: receive input audio data.
     * ch: 接收输入的音频数据。
     *
     * @param data 输入的原始数据。
     */
    void onAudioData(BBAudioRawData data);
}
