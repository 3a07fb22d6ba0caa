/*
 * Receives GlRenderer2 playback callbacks for the background video and feeds them back into
 * CropEffectRenderer. It stores the external texture id the preview draws with, starts and stops
 * timed stickers from the playback position, and forwards decoded PCM to the renderer's audio
 * listener. It reads and changes the renderer's timeStickers, versaState and stickerListener
 * directly, without taking the renderer's lock.
 */
package unnamed;

import android.graphics.SurfaceTexture;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;

import java.io.File;

import tv.danmaku.android.log.BLog;

public final class CropPlaybackListener extends GlRenderer2.PlaybackListener {
    final CropEffectRenderer renderer;
    /**
     * Entry that started the current sticker, or null. It decides which expired entry may stop
     * that sticker.
     */
    private BBMediaEngine.CropTimeStickerBean activeStickerBean;

    public CropPlaybackListener(CropEffectRenderer outer) {
        super();
        renderer = outer;
    }

    @Override
    public final void onExternalTexture(int textureId) {
        renderer.externalTextureId = textureId;
    }

    // Starts or stops the timed stickers according to the background video position.
    @Override
    public final void onFrameAvailable(SurfaceTexture st, int textureId) {

        if (renderer.timeStickers != null && renderer.timeStickers.size() > 0) {
            // The position is read once per frame, so every entry is judged against the same time.
            long videoPosition = renderer.playback.getPosition();
            for (int i1 = 0; i1 < renderer.timeStickers.size(); i1++) {
                BBMediaEngine.CropTimeStickerBean stickerBean = renderer.timeStickers.get(i1);
                String tag1 = CropEffectRenderer.TAG;
                // Entries whose stop time is before their start time are removed from the shared
                // list for good.
                if (stickerBean.stickerStopTime < stickerBean.stickerStartTime) {
                    BLog.e(tag1, "handleStickers parameter error -- location.stickerStopTime = " + stickerBean.stickerStopTime + "--location.stickerStartTime = " + stickerBean.stickerStartTime);
                    renderer.timeStickers.remove(stickerBean);
                } else {
                    // The window is half open: with start 1000 and stop 3000, position 3000 no
                    // longer starts the sticker. Nothing starts while another sticker is active or
                    // the renderer is not running.
                    if (videoPosition >= stickerBean.stickerStartTime && videoPosition < stickerBean.stickerStopTime && renderer.running && !renderer.versaState.stickerActive) {
                        if (renderer.stickerListener != null) {
                            BLog.d(tag1, "handleSticker -- Apply effect name = " + stickerBean.stickerName);
                            renderer.versaState.stickerActive = true;
                            activeStickerBean = stickerBean;
                            renderer.stickerListener.onStickerStart(stickerBean.arType, renderer.effectDir + File.separator + stickerBean.stickerPath);
                        }
                    }
                    // An entry whose stop time has passed ends the active sticker only if that
                    // entry started it, or if the entry that started it is no longer listed.
                    if (videoPosition >= stickerBean.stickerStopTime && renderer.versaState.stickerActive
                            && (activeStickerBean == stickerBean || !renderer.timeStickers.contains(activeStickerBean))) {
                        if (renderer.stickerListener != null) {
                            BLog.d(tag1, "handleSticker -- Cancel effect name = " + stickerBean.stickerName);
                            renderer.versaState.stickerActive = false;
                            activeStickerBean = null;
                            renderer.stickerListener.onStickerStop();
                        }
                    }

                }
            }
        }

    }

    /**
     * Wraps each PCM buffer with its format in a BBAudioRawData for the renderer's audio listener,
     * then returns the sample rate it was given.
     */
    @Override
    public final int onPcmData(byte[] buffer, int channels, int sampleRate, int bitDepth, int bytesPerChannelPerSample, int size) {

        if (renderer.audioListener != null) {
            BBAudioRawData bbAudioRawData = new BBAudioRawData(
                    3,
                    bitDepth,
                    bytesPerChannelPerSample,
                    2,
                    channels,
                    sampleRate,
                    size,
                    buffer
            );
            renderer.audioListener.onAudioData(bbAudioRawData);
        }
        return sampleRate;
    }
}
