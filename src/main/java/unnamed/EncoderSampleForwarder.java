/*
 * Adapts SampleListener to the media engine's video encoder listener, passing each onData byte
 * array unchanged to onVideoEncoderSampleData.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBMediaEngine;

public final class EncoderSampleForwarder implements SampleListener {
    final TextureMovieEncoder encoder;
    final BBMediaEngine.IVideoEncoderListener listener;
    public EncoderSampleForwarder(TextureMovieEncoder encoder, BBMediaEngine.IVideoEncoderListener listener) {
        this.encoder = encoder;
        this.listener = listener;
    }

    @Override
    public void onData(byte[] bytes) {
        // listener is called directly, so it must be non-null by the time data arrives.
        listener.onVideoEncoderSampleData(bytes);
    }
};
