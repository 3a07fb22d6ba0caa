/*
 * Exposes RecordController state as LiveData. This covers a playing flag, progress, position, clip
 * values from getClipProgress (held as waveform), total seconds, speed, and a frame-rate value
 * derived from maxMicros. A listener built in the constructor turns controller callbacks into
 * LiveData updates, but only reset registers it. reset also reloads every value, so callers must
 * run reset first, and isInitialized reports whether it has run. Setters write through the
 * controller's RecordState and publish only on change.
 */
package app.common;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.RecordController;

public class TimelineViewModel extends ControllerViewModel<RecordController> {
    /**
     * Built once in the constructor and registered again on each reset.
     */
    private RecordController.RecordListener listener;
    private MutableLiveData<Boolean> playing = new MutableLiveData<>(false);
    private MutableLiveData<Float> progress = new MutableLiveData<>(0f);
    private MutableLiveData<Long> position = new MutableLiveData<>(0L);
    private MutableLiveData<float[]> waveform = new MutableLiveData<>();
    private MutableLiveData<Long> duration = new MutableLiveData<>(0L);
    private MutableLiveData<Float> speedData = new MutableLiveData<>(1f);
    /**
     * Holds 15 until reset replaces it with maxMicros divided by one million.
     */
    private MutableLiveData<Integer> frameRate = new MutableLiveData<>(15);
    private boolean ready = false;

    public TimelineViewModel() {
        super(RecordController.class);
        listener = new RecordController.RecordListener() {
            @Override
            public void onReset() {
                playing.setValue(true);
            }

            @Override
            public void onProgress(float progress, long seconds) {
                TimelineViewModel.this.progress.setValue(progress);
                TimelineViewModel.this.position.setValue(seconds);
            }

            // At the end of a clip, the clip values and total are re-read, and progress and
            // position return to zero.
            @Override
            public void onClipFinished(float progress) {
                playing.setValue(false);
                waveform.setValue(getController().getClipProgress());
                duration.setValue(getController().getTotalSeconds());
                TimelineViewModel.this.progress.setValue(0f);
                TimelineViewModel.this.position.setValue(0L);
            }
        };
    }

    public LiveData<Boolean> isPlaying() {
        return playing;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public LiveData<Long> getPosition() {
        return position;
    }

    public LiveData<float[]> getWaveform() {
        return waveform;
    }

    public LiveData<Long> getDuration() {
        return duration;
    }

    public LiveData<Float> getSpeedData() {
        return speedData;
    }

    public LiveData<Integer> getFrameRate() {
        return frameRate;
    }

    public int getWaveformLength() {
        float[] samples = waveform.getValue();
        return samples == null ? 0 : samples.length;
    }

    /**
     * The playing flag guards the call, so a second call while playing does not call
     * startRecording again. The flag changes only through listener callbacks or reset.
     */
    public void play(Context context) {
        if (!playing.getValue()) {
            getController().startRecording(context);
        }
    }

    public void pause(Context context) {
        if (playing.getValue()) {
            getController().stopRecording();
        }
    }

    /**
     * Unboxes the current Float for the comparison; an equal speed skips both the controller write
     * and the publish.
     */
    public void setSpeed(double value) {
        float speed = (float) value;
        if (speedData.getValue() != speed) {
            RecordController.RecordState config = getController().getConfig();
            config.speed = speed;
            getController().setConfig(config);
            speedData.setValue(speed);
        }
    }

    public void setFrameRate(int value) {
        if (frameRate.getValue() != value) {
            RecordController.RecordState config = getController().getConfig();
            // Long multiplication: 15 gives 15,000,000, and large values cannot overflow int.
            config.maxMicros = value * 1000000L;
            getController().setConfig(config);
            frameRate.setValue(value);
        }
    }

    public float getSpeedValue() {
        RecordController.RecordState config = getController().getConfig();
        return config.speed;
    }

    /**
     * Writes the value into the config's tagId field.
     */
    public void setPosition(long value) {
        RecordController.RecordState config = getController().getConfig();
        config.tagId = value;
        getController().setConfig(config);
    }

    public boolean isSeeking() {
        return getController().isTooShort();
    }

    public boolean isPaused() {
        return getController().isFull();
    }

    /**
     * Republishes the clip values and total only when removeLastClip returns a positive number.
     */
    public void refreshWaveform() {
        if (getController().removeLastClip() > 0) {
            waveform.setValue(getController().getClipProgress());
            duration.setValue(getController().getTotalSeconds());
        }
    }

    public void reset() {
        getController().setProgressListener(listener);

        playing.setValue(false);
        waveform.setValue(getController().getClipProgress());
        duration.setValue(getController().getTotalSeconds());
        progress.setValue(0f);
        position.setValue(0L);

        RecordController.RecordState config = getController().getConfig();
        speedData.setValue(config.speed);
        // Integer division truncates, so a maxMicros of 15,500,000 becomes 15.
        frameRate.setValue((int) (config.maxMicros / 1000000L));
        ready = true;
    }

    /**
     * Returns the controller's frame-rate options.
     */
    public int[] getSamples() {
        return getController().getFrameRateOptions();
    }

    public boolean isInitialized() {
        return ready;
    }
}
