/*
 * Holds the editor screen's UI state as LiveData fields with non-null initial values: step 2,
 * alpha 0, empty title and description, and toolbar and bottom bar visible. It also relays view
 * lifecycle calls to registered listeners. Each setter writes only when the new value differs from
 * the current one, so observers are not notified for repeated identical values. The bindView,
 * showView, hideView and destroyView methods pass the given view to every listener, newest first.
 */
package com.bilibili.bbq.editor.submit;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class EditorViewModel extends ViewModel {

    private MutableLiveData<Integer> stepIndex;
    private MutableLiveData<Float> alpha;
    private MutableLiveData<String> title;
    private MutableLiveData<String> description;
    private MutableLiveData<Boolean> toolbarVisible;
    private MutableLiveData<Boolean> bottomVisible;
    private List<ViewStateListener> listeners;

    public EditorViewModel() {
        stepIndex = new MutableLiveData<>(2);
        alpha = new MutableLiveData<>(0f);
        title = new MutableLiveData<>("");
        description = new MutableLiveData<>("");
        toolbarVisible = new MutableLiveData<>(true);
        bottomVisible = new MutableLiveData<>(true);
        listeners = new ArrayList<>();
    }

    public LiveData<Integer> getStepIndex() {
        return stepIndex;
    }

    public LiveData<Float> getAlpha() {
        return alpha;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public LiveData<Boolean> getToolbarVisible() {
        return toolbarVisible;
    }

    public LiveData<Boolean> getBottomVisible() {
        return bottomVisible;
    }

    /**
     * Unboxes the stored Integer for a numeric comparison. This relies on the value never being
     * null, which holds because it starts at 2 and is only ever set from an int here.
     */
    public void setStepIndex(int index) {
        if (stepIndex.getValue() != index) {
            stepIndex.setValue(index);
        }
    }

    public void setAlpha(float value) {
        if (alpha.getValue() != value) {
            alpha.setValue(value);
        }
    }

    /**
     * A null value compares unequal to the non-null current string, so it is stored as "". For
     * example, current "a" and null gives "", while current "" and null writes "" again.
     */
    public void setTitle(String value) {
        if (!title.getValue().equals(value)) {
            title.setValue(value == null ? "" : value);
        }
    }

    public void setDescription(String value) {
        if (!description.getValue().equals(value)) {
            description.setValue(value == null ? "" : value);
        }
    }

    public void setToolbarVisible(boolean visible) {
        // !current == visible is true exactly when visible differs from the current value. For
        // example, current true and visible false gives false == false, so it writes.
        if (!toolbarVisible.getValue() == visible) {
            toolbarVisible.setValue(visible);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (!bottomVisible.getValue() == visible) {
            bottomVisible.setValue(visible);
        }
    }

    /**
     * Listeners stay until removeListener; a screen that adds one removes it when it is destroyed,
     * as the view model outlives a recreated screen.
     */
    public void addListener(ViewStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ViewStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Walks backwards so a listener that removes itself during the callback does not shift the
     * ones still to be called. The last added listener runs first.
     */
    private void dispatchBindView(View view) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onBindView(view);
        }
    }

    private void dispatchShowView(View view) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onShowView(view);
        }
    }

    private void dispatchHideView(View view) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onHideView(view);
        }
    }

    private void dispatchDestroyView(View view) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onDestroyView(view);
        }
    }

    public void bindView(View view) {
        dispatchBindView(view);
    }

    public void showView(View view) {
        dispatchShowView(view);
    }

    public void hideView(View view) {
        dispatchHideView(view);
    }

    public void destroyView(View view) {
        dispatchDestroyView(view);
    }

    public interface ViewStateListener {
        void onBindView(View view);

        void onShowView(View view);

        void onHideView(View view);

        void onDestroyView(View view);
    }

}
