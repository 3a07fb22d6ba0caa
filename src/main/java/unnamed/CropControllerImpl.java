/*
 * Exposes a crop co-capture controller by forwarding each call to the CropEffectRenderer passed in
 * at construction. Sources and aspect mode go to renderer setters, and effect packages go to the
 * renderer's handler as messages. Playback calls go to its playback object, and sticker on/off
 * toggles the renderer's sticker state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.bilibili.mediasdk.api.BBMediaEngine;

import java.io.File;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class CropControllerImpl implements BBMediaEngine.CropCoCaptureController {
    /**
     * Every call acts directly on this renderer's state; nothing is cached in the controller.
     */
    private CropEffectRenderer engine;
    public CropControllerImpl(CropEffectRenderer engine){
        this.engine = engine;
    }
    @Override
    public final void setSource(String path) {
        // An empty or null path is only logged, and the renderer is not called.
        if (TextUtils.isEmpty(path)) {
            BLog.w("CropCoCaptureControllerImpl", "source path is null!");
        } else {
            // This overload passes a frame rate of 0 to the renderer.
            this.engine.setBackgroundPath(path, 0);
        }
    }

    @Override
    public final void setSource(String path, int frameRate) {
        if (TextUtils.isEmpty(path)) {
            BLog.w("CropCoCaptureControllerImpl", "source path is null!");
        } else {
            this.engine.setBackgroundPath(path, frameRate);
        }
    }

    @Override
    public final void setSource(Bitmap source) {
        if (source == null) {
            BLog.w("CropCoCaptureControllerImpl", "source bitmap is null!");
        } else {
            this.engine.setBackgroundBitmap(source);
        }
    }

    @Override
    public final void setEffect(String path) {
        // An existing file that does not end in .zip is ignored without a log, while an empty or
        // missing path is logged.
        if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            // Only zip effect packages are handed to the renderer's handler.
            if (path.endsWith(".zip")) {
                Message message = Message.obtain();
                // The request carries code 1 with the path as its payload, and it is handled on
                // the renderer handler's thread rather than in this call.
                message.what = 1;
                message.obj = path;
                this.engine.cropHandler.sendMessage(message);
            }
        } else {
            BLog.w("CropCoCaptureControllerImpl", "effect path is invalid!");
        }
    }

    @Override
    public final void setAspectMode(BBMediaEngine.ContentMode mode) {
        // Without an explicit ratio, -1.0F is passed as the aspect ratio.
        this.engine.setContentMode(mode, -1.0F);
    }

    @Override
    public final void setAspectMode(BBMediaEngine.ContentMode mode, float AspectRatio) {
        this.engine.setContentMode(mode, AspectRatio);
    }

    @Override
    public final void pause() {
        this.engine.playback.pause();
    }

    @Override
    public final void start() {
        this.engine.playback.start();
    }

    @Override
    public final void stop() {
        // Stopping resets the whole renderer rather than only pausing playback.
        this.engine.reset();
    }

    @Override
    public final void seekTo(long time) {
        this.engine.playback.seekTo(time);
    }

    @Override
    public final long getCurrentPosition() {
        return this.engine.playback.getCurrentPosition();
    }

    @Override
    public final void setSpeed(float speed) {
        // With no playback object, setting the speed does nothing and getSpeed reports 0.
        if (this.engine.playback != null) {
            this.engine.playback.setSpeed(speed);
        }
    }

    @Override
    public final float getSpeed() {
        if (this.engine.playback != null) {
            return this.engine.playback.getSpeed();
        }
        return 0.0F;
    }

    @Override
    public final long getDuration() {
        return this.engine.playback.getDuration();
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        this.engine.playback.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final void setLoop(boolean enable) {
        this.engine.playback.setLoop(enable);
    }

    @Override
    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.engine.playback.setOnCompletionListener(listener);
    }

    /**
     * Keeps the parsed effect, so reApplyStickerEffect can restore the same effect later. Does
     * nothing when stickers are unsupported.
     */
    @Override
    public final void cancelStickerEffect() {
        if (this.engine.versaState.supportStickerOnOff) {
            this.engine.versaState.stickerActive = false;
            this.engine.timeStickers.clear();
            if (this.engine.stickerListener != null) {
                this.engine.stickerListener.onStickerStop();
            }
        }
    }

    @Override
    public final void reApplyStickerEffect() {
        // Re-parses the saved crop effect only when stickers can be toggled and are currently off,
        // so a repeated call while they are active does nothing.
        if (this.engine.versaState.supportStickerOnOff && !this.engine.versaState.stickerActive) {
            this.engine.parseCropEffect(this.engine.versaState.cropBean);
        }
    }

    @Override
    public final boolean isSupportStickerEffectOnOff() {
        return this.engine.versaState.supportStickerOnOff;
    }
}
