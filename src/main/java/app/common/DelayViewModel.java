/*
 * Holds a capture delay in milliseconds and a countdown in whole seconds as LiveData, backed by a
 * DelayParam controller. The duration changes only when the controller accepts the new value, and
 * cycleDuration steps it through 0, 3000 and 10000 ms. startCountdown seeds the seconds from the
 * duration, each tickCountdown call lowers them by one, and cancelCountdown resets them to zero;
 * ticks only count while countdownActive is true.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.DelayParam;

public class DelayViewModel extends ControllerViewModel<DelayParam> {
    private boolean countdownActive;
    private MutableLiveData<Integer> countdownSeconds;
    private MutableLiveData<Long> durationMs;
    private boolean loaded;

    public DelayViewModel() {
        super(DelayParam.class);
        this.durationMs = new MutableLiveData<>(0L);
        this.countdownSeconds = new MutableLiveData<>(0);
        this.loaded = false;
        this.countdownActive = false;
    }

    public LiveData<Long> getDurationMs() {
        return this.durationMs;
    }

    public LiveData<Integer> getCountdownSeconds() {
        return this.countdownSeconds;
    }

    public void setDurationMs(long duration) {
        // The controller is called first; if it rejects the value, the LiveData stays as it was.
        if (getController().setValue(Long.valueOf(duration)) && this.durationMs.getValue().longValue() != duration) {
            this.durationMs.setValue(Long.valueOf(duration));
        }
    }

    public void cycleDuration() {
        long longValue = this.durationMs.getValue().longValue();
        if (longValue == 0) {
            setDurationMs(3000L);
        } else if (longValue == 3000) {
            setDurationMs(10000L);
        } else {
            // Any other value, including 10000 or a custom one set through setDurationMs, wraps
            // back to 0.
            setDurationMs(0L);
        }
    }

    public boolean isCountdownActive() {
        return this.countdownActive;
    }

    public void startCountdown() {
        if (this.countdownActive || this.durationMs.getValue().longValue() == 0) {
            return;
        }
        this.countdownActive = true;
        // 3000 ms gives 3 seconds; integer division drops a remainder, so 2500 ms gives 2.
        this.countdownSeconds.setValue(Integer.valueOf((int) (this.durationMs.getValue().longValue() / 1000)));
    }

    public void tickCountdown() {
        if (!this.countdownActive) {
            return;
        }
        int intValue = this.countdownSeconds.getValue().intValue();
        // Stops at zero, and reaching zero leaves countdownActive true until cancelCountdown is
        // called.
        if (intValue > 0) {
            this.countdownSeconds.setValue(Integer.valueOf(intValue - 1));
        }
    }

    public void cancelCountdown() {
        if (!this.countdownActive) {
            return;
        }
        this.countdownActive = false;
        if (this.countdownSeconds.getValue().intValue() != 0) {
            this.countdownSeconds.setValue(0);
        }
    }

    public void syncWithController() {
        long longValue = getController().getDelay();
        if (this.durationMs.getValue().longValue() != longValue) {
            this.durationMs.setValue(Long.valueOf(longValue));
        }
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
