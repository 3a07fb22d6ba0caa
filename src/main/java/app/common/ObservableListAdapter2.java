/*
 * Keeps item view models in an observable list and turns every change to it into the matching
 * DataObserver notification, so subclasses only add or remove items. addItems builds one model per
 * data item with createItemViewModel and appends them in a single addAll, which gives one insert
 * range. Moves are reported as a full data change.
 */
package app.common;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 功能说明: 用于列表的绑定类
 */

public abstract class ObservableListAdapter2<T, R> extends OffsetListAdapter<T> {

    private ObservableList<ItemViewModel> items = new ObservableArrayList<>();

    /**
     * For range changes, the callback's two ints are the start and the count, forwarded in that
     * order.
     */
    private ObservableList.OnListChangedCallback<ObservableList<ItemViewModel>> itemsListener =
            new ObservableList.OnListChangedCallback<ObservableList<ItemViewModel>>() {
        @Override
        public void onChanged(ObservableList<ItemViewModel> sender) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList<ItemViewModel> sender, int itemCount, int removeCount) {
            notifyItemRangeChanged(itemCount, removeCount);
        }

        @Override
        public void onItemRangeInserted(ObservableList<ItemViewModel> sender, int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<ItemViewModel> sender, int from, int to, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<ItemViewModel> sender, int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public ObservableListAdapter2(BaseViewModel2<T> parent) {
        super(parent);
        // Registered in the constructor so that even the first addItems is reported.
        registerCallback();
    }

    private void registerCallback() {
        items.addOnListChangedCallback(itemsListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public <VM extends ItemViewModel> VM getViewModel(Class<VM> type, int pos) {
        // A model of another type gives null after the cast error is logged, not an exception; an
        // index out of range still throws.
        ItemViewModel obj = items.get(pos);
        try {
            return type.cast(obj);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected abstract ItemViewModel createItemViewModel(R data);

    public void addItems(List<R> list) {
        List<ItemViewModel> models = new ArrayList<>(list.size());
        for (R data : list) {
            models.add(createItemViewModel(data));
        }
        items.addAll(models);
    }

    public void removeItem(int position) {
        items.remove(position);
    }
}
