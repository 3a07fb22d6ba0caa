package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 音频处理器接口
 */
public interface AudioProcessor {

    /**
     * en: do something for input raw data.
     * ch: 对音频帧做处理。
     *
     * @param rawData 音频输入的数据
     * @return 处理之后的音频数据。
     */
    BBAudioRawData process(BBAudioRawData rawData);

    /**
     * en: release this processor when it is useless.
     * ch: 释放该处理器
     */
    void release();
}
