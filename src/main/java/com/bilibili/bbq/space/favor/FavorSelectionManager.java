/*
 * Holds edit mode, a selectAll flag that FavorListFragment sets while a delete request runs, the
 * set of selected video ids, listener lists, the scroll dispatcher and a FavorRepository. Changing
 * edit mode or the selection notifies listeners synchronously, newest first. The fragment tag
 * comes from the fragment's toString, or from the current time when no fragment is given.
 */
package com.bilibili.bbq.space.favor;

import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import com.bilibili.bbq.space.favor.api.FavorRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类主要的功能是管理编辑模式和选择状态。
 */
public class FavorSelectionManager {
    private boolean editMode, selectAll;
    /**
     * Used as a set: keys are video ids and values are always null, so selecting the same id twice
     * keeps one entry. getSelectedIds hands out this live array, not a copy.
     */
    private LongSparseArray<Object> selectedIds = new LongSparseArray<>();
    private List<EditModeListener> editModeListeners = new ArrayList<>();
    private List<SelectionListener> selectionListeners = new ArrayList<>();
    private FavorScrollDispatcher scrollDispatcher;
    private FavorRepository favorApi = new FavorRepository();
    private String fragmentTag;

    public FavorSelectionManager(Fragment fragment) {
        fragmentTag = (fragment == null) ? String.valueOf(System.currentTimeMillis()) : fragment.toString();
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public FavorRepository getFavorApi() {
        return favorApi;
    }

    public void setScrollDispatcher(FavorScrollDispatcher scrollDispatcher) {
        this.scrollDispatcher = scrollDispatcher;
    }

    public FavorScrollDispatcher getScrollDispatcher() {
        return scrollDispatcher;
    }

    /**
     * Listeners are notified even when the value does not change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyEditModeChanged(editMode);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Unlike editMode, this flag notifies no one; callers read it with isSelectAll.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelectAll() {
        return this.selectAll;
    }

    public void selectItem(long videoId) {
        selectedIds.put(videoId, null);
        notifySelectionChanged();
    }

    public void deselectItem(long videoId) {
        selectedIds.remove(videoId);
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifySelectionChanged();
    }

    public LongSparseArray<Object> getSelectedIds() {
        return selectedIds;
    }

    private void notifyEditModeChanged(boolean editMode) {
        // Walks from the end, so the newest listener runs first, and a listener that removes
        // itself during its callback does not cause another to be skipped.
        for (int i = editModeListeners.size() - 1; i >= 0; i--) {
            editModeListeners.get(i).onEditModeChanged(editMode);
        }
    }

    public void addEditModeListener(EditModeListener listener) {
        editModeListeners.add(listener);
    }

    public void removeEditModeListener(EditModeListener listener) {
        editModeListeners.remove(listener);
    }

    private void notifySelectionChanged() {
        for (int i = selectionListeners.size() - 1; i >= 0; i--) {
            selectionListeners.get(i).onSelectionChanged();
        }
    }

    /**
     * The list allows duplicates, so adding the same listener twice makes it run twice per change.
     */
    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
