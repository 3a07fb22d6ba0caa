/*
 * Routes UI calls to the shared AudioController and publishes the chosen track's cover through
 * LiveData. Setters read the controller's PlaybackConfig, change one field and write it back.
 * Choosing a track also sets the RecordController's front-camera flag, which ties audio choice to
 * capture settings. The last non-looping track is remembered so that a looping call with no track
 * can fall back to it. The locked flag turns every track change into a no-op.
 */
package app.common;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.capture.nvscontroller.AudioController;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.nvscontroller.RecordController;

public class AudioViewModel extends ControllerViewModel<AudioController> {
    private MutableLiveData<String> coverData = new MutableLiveData<>();
    private AudioRes currentAudio = null;
    private MutableLiveData<Boolean> playableState = new MutableLiveData<>();
    private boolean locked = false;
    private boolean restored = false;

    public AudioViewModel() {
        super(AudioController.class);
    }

    public LiveData<String> getCoverData() {
        return coverData;
    }

    public void prepare(Context context) {
        getController().start(context);
        updatePlayableState();
    }

    public void stopPlayback() {
        getController().stop();
        updatePlayableState();
    }

    /**
     * Stores the reciprocal of the requested value as the config speed: value 2 gives 0.5, and
     * value 0.5 gives 2.
     */
    public void setSpeed(double value) {
        AudioController.PlaybackConfig config = getController().getConfig();
        config.speed = (float) (1f / value);
        getController().setConfig(config);
    }

    public void seek(long value) {
        getController().seekTo(value);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAudio(AudioRes audio) {
        applyAudio(audio, false);
    }

    /**
     * When locked, the call is ignored entirely, including the cover and camera updates. A looping
     * call with null audio becomes a non-looping replay of currentAudio. If currentAudio is also
     * null, the config's audio and cover end up cleared.
     */
    public void applyAudio(AudioRes audio, boolean loop) {
        if (locked) {
            return;
        }
        if (loop && audio == null) {
            applyAudio(currentAudio, false);
            return;
        }
        AudioController.PlaybackConfig config = getController().getConfig();
        config.audio = audio;
        config.loop = loop;
        getController().setConfig(config);
        if (audio != null) {
            coverData.setValue(audio.cover);
        } else {
            coverData.setValue(null);
        }
        // Only non-looping selections become the fallback track, so a looping preview never
        // overwrites it.
        if (!loop) {
            currentAudio = audio;
        }
        // RecordController may be absent from CaptureManager; in that case the camera flag is left
        // alone.
        RecordController controller = CaptureManager.getInstance().get(RecordController.class);
        if (controller != null) {
            RecordController.RecordState state = controller.getConfig();
            // Front camera is switched on only for a track whose bgmId is positive. Null audio or
            // a bgmId of zero or below switches it off.
            if (audio != null && audio.bgmId > 0) {
                state.frontCamera = true;
            } else {
                state.frontCamera = false;
            }
            controller.setConfig(state);
        }
    }

    /**
     * Reads the controller's config rather than currentAudio, so while a looping track is set this
     * returns the looping one.
     */
    public AudioRes getCurrentAudio() {
        AudioController.PlaybackConfig config = getController().getConfig();
        if (config != null) {
            return config.audio;
        }
        return null;
    }

    /**
     * Reports playable only when the controller is playing and not paused.
     */
    private void updatePlayableState() {
        if (!getController().isPlaying() || getController().isPaused()) {
            playableState.setValue(false);
        } else {
            playableState.setValue(true);
        }
    }

    /**
     * Rebuilds the cover and the fallback track from whatever config the controller already holds.
     * With no audio in the config, both are left unchanged.
     */
    public void restoreAudio() {
        AudioController.PlaybackConfig config = getController().getConfig();
        if (config != null && config.audio != null) {
            coverData.setValue(config.audio.cover);
            if (!config.loop) {
                currentAudio = config.audio;
            }
        }
        restored = true;
    }
}
