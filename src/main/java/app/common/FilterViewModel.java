/*
 * Exposes a FilterController's filter list and selected index to a UI. selectFilter sets the index
 * on the controller, switches filtering on, then updates LiveData, and syncWithController copies
 * the controller's index back and marks the model loaded.
 */
package app.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.capture.api.bean.FilterInfoBean;
import com.bilibili.bbq.editor.capture.nvscontroller.FilterController;

import java.util.List;

public class FilterViewModel extends ControllerViewModel<FilterController> {
    private boolean loaded;
    private MutableLiveData<Integer> selectedIndex = new MutableLiveData<>(0);

    public FilterViewModel() {
        super(FilterController.class);
        this.loaded = false;
    }

    public LiveData<Integer> getSelectedIndex() {
        return this.selectedIndex;
    }

    public List<FilterInfoBean> getFilters() {
        return getController().getFilterInfos();
    }

    public void clearListener() {
        // Passes a null listener to fetchMaterials; the cast selects the FilterLoadListener
        // overload.
        getController().fetchMaterials((FilterController.FilterLoadListener) null);
    }

    public void reloadFilters() {
        getController().saveFilters();
    }

    public void selectFilter(int index) {
        // Reselecting the current index does nothing, so it does not switch filtering on either.
        if (this.selectedIndex.getValue().intValue() != index) {
            getController().setFilterIndex(Integer.valueOf(index));
            getController().setFilterEnabled(true);
            this.selectedIndex.setValue(Integer.valueOf(index));
        }
    }

    public void syncWithController() {
        int filterIndex = getController().getFilterIndex();
        if (this.selectedIndex.getValue().intValue() != filterIndex) {
            this.selectedIndex.setValue(Integer.valueOf(filterIndex));
        }
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
