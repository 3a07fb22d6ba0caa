/*
 * Mirrors a BeautyController's settings as LiveData for a UI: an on/off flag, the selected tab
 * among the seven labels, and an integer intensity from 0 to 10 for that tab. Setters send the
 * change to the controller through setParam before updating LiveData, and do nothing when the
 * value is unchanged. The controller keeps a 0 to 1 float for each tab, so switching tabs or
 * calling syncWithController reads that tab's float back and scales it by ten. syncWithController
 * copies the controller's state into the LiveData and marks the model loaded.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.nvscontroller.BeautyController;

public class BeautyViewModel extends ControllerViewModel<BeautyController> {
    private MutableLiveData<Boolean> beautyEnabled;
    private MutableLiveData<Integer> intensity;
    private boolean loaded;
    private MutableLiveData<Integer> tab;
    /**
     * Seven entries; a tab index is a position in this array, and setTab ignores any index outside
     * it.
     */
    public static final String[] labels = {"美白", "磨皮", "瘦脸", "大眼", "口红", "腮红", "眼妆"};

    public BeautyViewModel() {
        super(BeautyController.class);
        this.beautyEnabled = new MutableLiveData<>(false);
        this.intensity = new MutableLiveData<>(0);
        this.tab = new MutableLiveData<>(0);
        this.loaded = false;
    }

    public LiveData<Boolean> getBeautyEnabled() {
        return this.beautyEnabled;
    }

    public LiveData<Integer> getIntensity() {
        return this.intensity;
    }

    public LiveData<Integer> getTab() {
        return this.tab;
    }

    public void setBeautyEnabled(boolean enabled) {
        // getValue is non-null here because the constructor seeds every LiveData with a value; the
        // controller is told only when the flag actually changes.
        if (enabled != this.beautyEnabled.getValue().booleanValue()) {
            getController().setParam(1, Boolean.valueOf(enabled));
            this.beautyEnabled.setValue(Boolean.valueOf(enabled));
        }
    }

    public void setIntensity(int level) {
        // Clamps to 0..10 before comparing with the current level, so 12 becomes 10 and -3 becomes
        // 0.
        if (level < 0) {
            level = 0;
        } else if (level > 10) {
            level = 10;
        }
        if (level != this.intensity.getValue().intValue()) {
            // Level 7 becomes 0.7f and the current tab picks which parameter key receives it; a
            // tab outside 0..6 sends nothing but still updates intensity.
            float progress = level / 10.0f;
            switch (this.tab.getValue().intValue()) {
                case 0:
                    getController().setParam(3, Float.valueOf(progress));
                    break;
                case 1:
                    getController().setParam(4, Float.valueOf(progress));
                    break;
                case 2:
                    getController().setParam(5, Float.valueOf(progress));
                    break;
                case 3:
                    getController().setParam(6, Float.valueOf(progress));
                    break;
                case 4:
                    getController().setParam(7, Float.valueOf(progress));
                    break;
                case 5:
                    getController().setParam(8, Float.valueOf(progress));
                    break;
                case 6:
                    getController().setParam(9, Float.valueOf(progress));
                    break;
            }
            this.intensity.setValue(Integer.valueOf(level));
        }
    }

    public void setTab(int index) {
        if (index < 0 || index >= labels.length || index == this.tab.getValue().intValue()) {
            return;
        }
        BeautyController.BeautyParams params = getController().getParams();
        float progress = 0.0f;
        switch (index) {
            case 0:
                progress = params.whitenProgress;
                break;
            case 1:
                progress = params.strengthProgress;
                break;
            case 2:
                progress = params.faceProgress;
                break;
            case 3:
                progress = params.eyeProgress;
                break;
            case 4:
                progress = params.lipProgress;
                break;
            case 5:
                progress = params.blushProgress;
                break;
            case 6:
                progress = params.eyebrowProgress;
                break;
        }
        // Scales the stored float back and truncates it: 0.73f gives 7, and 0.69f gives 6 because
        // the cast drops the fraction. Intensity is set before tab, and the controller learns the
        // new tab last.
        this.intensity.setValue(Integer.valueOf((int) (progress * 10.0f)));
        this.tab.setValue(Integer.valueOf(index));
        getController().setParam(2, Integer.valueOf(index));
    }

    public void syncWithController() {
        BeautyController.BeautyParams params = getController().getParams();
        boolean enabled = params.beautyEnabled;
        if (this.beautyEnabled.getValue().booleanValue() != enabled) {
            this.beautyEnabled.setValue(Boolean.valueOf(enabled));
        }
        // Tab is updated first so the switch below picks the controller's current tab rather than
        // the old one.
        int currentTab = params.currentTab;
        if (this.tab.getValue().intValue() != currentTab) {
            this.tab.setValue(Integer.valueOf(currentTab));
        }
        float progress = 0.0f;
        switch (this.tab.getValue().intValue()) {
            case 0:
                progress = params.whitenProgress;
                break;
            case 1:
                progress = params.strengthProgress;
                break;
            case 2:
                progress = params.faceProgress;
                break;
            case 3:
                progress = params.eyeProgress;
                break;
            case 4:
                progress = params.lipProgress;
                break;
            case 5:
                progress = params.blushProgress;
                break;
            case 6:
                progress = params.eyebrowProgress;
                break;
        }
        // Same truncation as in setTab, so 0.55f gives level 5.
        int level = (int) (progress * 10.0f);
        if (this.intensity.getValue().intValue() != level) {
            this.intensity.setValue(Integer.valueOf(level));
        }
        // Set even when nothing changed, so isLoaded only reports that a sync has run.
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
