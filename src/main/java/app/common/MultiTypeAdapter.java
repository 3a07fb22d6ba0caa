/*
 * Adapter that expands each data item into a group of consecutive rows, one per binder returned by
 * the provider registered for the item's class. Three parallel tables keep the mapping:
 * binderLists holds each item's binders by item index, positionToGroup maps every row to its item
 * index, and groupStarts holds each item's first row. insertItem updates all three and notifies
 * RecyclerView, and getBinderInfo reads them to route view-type, bind and lifecycle calls to the
 * binder that owns a row. Holders come from binders registered per view type with registerBinder.
 */
package app.common;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 整合基本的Adapter，支持多布局
 */
public abstract class MultiTypeAdapter<T> extends RecyclerView.Adapter {

    private final List<T> items;
    /**
     * Keyed by item index; entries shift up on insert so keys stay equal to indices in items.
     */
    private SparseArray<List<ItemBinder<? extends T, ? extends BaseViewHolder>>> binderLists = new SparseArray<>();
    /**
     * One entry per row, holding the index of the item that produced it; its size is the row
     * count.
     */
    private List<Integer> positionToGroup = new ArrayList<>();
    /**
     * One entry per item giving the row where its group begins. Items with 6 and 2 binders give
     * [0, 6] and 8 rows.
     */
    private List<Integer> groupStarts = new ArrayList<>();
    /**
     * Looked up by the item's exact runtime class, so an instance of a subclass of a registered
     * class finds no provider.
     */
    private ArrayMap<Class<? extends T>, BinderProvider<? extends T, ? extends ItemBinder>> providerMap = new ArrayMap<>();
    /**
     * Maps a view type to the binder that creates holders for it. Every view type the row binders
     * report must be registered here before rows are created.
     */
    private SparseArray<ItemBinder<? extends T, ? extends BaseViewHolder>> typeBinders = new SparseArray<>();

    protected MultiTypeAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return positionToGroup.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemBinder<? super T, ? extends BaseViewHolder> binderInfo = getBinderInfo(position).getBinder();
        // -1 marks a row whose binder index falls outside its list.
        return binderInfo != null ? binderInfo.getItemViewType() : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBinderViewHolder(parent, viewType);
    }

    public BaseViewHolder createBinderViewHolder(ViewGroup parent, int viewType) {
        // Holders come from the binder registered for the type, not from the row's own binder.
        return typeBinders.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((BaseViewHolder) holder, position, payloads);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        bindItem(holder, position, Collections.emptyList());
    }

    public void bindItem(BaseViewHolder holder, int position, List<Object> payloads) {
        ItemBinding<T> binderInfo = getBinderInfo(position);
        ItemBinder binder = binderInfo.getBinder();
        // Rows with a null item or binder list are skipped.
        if (binder != null && binderInfo.item != null && binderInfo.binders != null) {
            binder.bind(binderInfo.item, holder, binderInfo.binders, binderInfo.binderIndex, payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        attachItem((BaseViewHolder) holder);
    }

    public void attachItem(BaseViewHolder holder) {
        // Negative adapter positions use the binder registered for the view type instead of
        // indexing the row tables.
        if (holder.getAdapterPosition() < 0) {
            ItemBinder typeBinder = typeBinders.get(holder.getItemViewType());
            if (typeBinder != null) {
                typeBinder.onRecycled(holder);
            }
            return;
        }

        ItemBinder<? super T, ? extends BaseViewHolder> binder = getBinderInfo(holder.getAdapterPosition()).getBinder();
        // The view-type check skips the notice when the row now at this position belongs to a
        // binder of another type, as after an insert shifts rows.
        if (binder != null && holder.getItemViewType() == binder.getItemViewType()) {
            ((ItemBinder) binder).onRecycled(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleItem((BaseViewHolder) holder);
    }

    public void recycleItem(BaseViewHolder holder) {
        // Holders without a position get no onViewDetached notice; the recycle path instead falls
        // back to the type binder.
        if (holder.getAdapterPosition() < 0) return;

        ItemBinder<? super T, ? extends BaseViewHolder> binder = getBinderInfo(holder.getAdapterPosition()).getBinder();
        if (binder != null && holder.getItemViewType() == binder.getItemViewType()) {
            binder.onViewDetached(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        detachItem((BaseViewHolder) holder);
    }

    /**
     * Runs on attach to the window and forwards onViewAttached to the row's binder, under the same
     * position and view-type checks.
     */
    public void detachItem(BaseViewHolder holder) {
        if (holder.getAdapterPosition() < 0) return;
        ItemBinder<? super T, ? extends BaseViewHolder> binder = getBinderInfo(holder.getAdapterPosition()).getBinder();
        if (binder != null && holder.getItemViewType() == binder.getItemViewType()) {
            binder.onViewAttached(holder);
        }
    }

    @SuppressWarnings("unchecked")
    protected void registerProvider(Class<? extends T> tClass, BinderProvider<? extends T, ? extends ItemBinder> provider) {
        // A later registration for the same class replaces the earlier provider.
        providerMap.put(tClass, provider);
    }

    protected void registerBinder(int type, ItemBinder<? extends T, ? extends BaseViewHolder> binder) {
        typeBinders.put(type, binder);
    }

    public void addItem(T item) {
        // Appends at an item index equal to the item count, which getGroupStart maps to the end of
        // the row list.
        insertItem(items.size(), item);
    }

    public void addItems(List<? extends T> newItems) {
        addItems(items.size(), newItems);
    }

    /**
     * Items are inserted one at a time at consecutive indices, so each insert sees the tables
     * already updated by the one before.
     */
    public void addItems(int startIndex, List<? extends T> newItems) {
        if (newItems == null || newItems.isEmpty()) return;
        for (int i = 0; i < newItems.size(); i++) {
            insertItem(startIndex + i, newItems.get(i));
        }
    }

    /**
     * The group start is read before the item is added: it is the old first row of the item now
     * pushed down, or the row count when appending. With groups [0, 6] over 8 rows, inserting a
     * 2-binder item at index 1 gives start 6. Rows 6-7 are added for item 1, the old rows 6-7 move
     * to 8-9 with their item index raised to 2, and groupStarts becomes [0, 6, 8].
     */
    public void insertItem(int position, T item) {
        List<ItemBinder<? extends T, ? extends BaseViewHolder>> binders = findBinders(item, position);
        // Items whose class has no provider, or whose provider returns no binders, are dropped
        // without notice.
        if (binders == null || binders.isEmpty()) return;

        int positionStart = getGroupStart(position);
        items.add(position, item);
        // Later items move one index up, so their binder lists move with them.
        for (int i = items.size() - 1; i > position; i--) {
            binderLists.put(i, binderLists.get(i - 1));
        }
        binderLists.put(position, binders);

        // The notification counts rows, not items: one inserted item adds as many rows as it has
        // binders.
        notifyItemRangeInserted(positionStart, binders.size());
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < binders.size(); i++) {
            groups.add(position);
        }
        positionToGroup.addAll(positionStart, groups);

        for (int i = positionStart + binders.size(); i < positionToGroup.size(); i++) {
            positionToGroup.set(i, positionToGroup.get(i) + 1);
        }

        groupStarts.add(position, positionStart);
        for (int i = position + 1; i < groupStarts.size(); i++) {
            groupStarts.set(i, groupStarts.get(i) + binders.size());
        }
    }

    /**
     * Clears the row tables but keeps the registered providers and view-type binders.
     */
    public void reset() {
        clearData();
        notifyDataSetChanged();
    }

    public void setItems(List<? extends T> list) {
        // A null or empty list leaves the current content in place rather than clearing it.
        if (list == null || list.isEmpty()) return;
        reset();
        addItems(list);
    }

    public void clearData() {
        items.clear();
        binderLists.clear();
        positionToGroup.clear();
        groupStarts.clear();
    }

    /**
     * Takes an item index and returns its first row and row count, or null for an index outside
     * items. Item 1 in the example above gives (6, 2).
     */
    public Pair<Integer, Integer> getGroupRange(int itemPosition) {
        Pair<Integer, Integer> range = null;
        if (isValidItem(itemPosition)) {
            int groupStart = getGroupStart(itemPosition);
            List<ItemBinder<? extends T, ? extends BaseViewHolder>> binders = binderLists.get(itemPosition);
            range = new Pair<>(groupStart, binders.size());
        }
        return range;
    }

    /**
     * Takes a row position and returns -1 outside the row range.
     */
    public int getItemGroup(int position) {
        if (isValidPosition(position)) {
            return positionToGroup.get(position);
        }
        return -1;
    }

    /**
     * Maps a row to its item, so every row of a group returns the same item.
     */
    public T getItem(int position) {
        int itemGroup = getItemGroup(position);
        if (itemGroup < 0 || itemGroup > items.size() - 1){
            return null;
        }
        return items.get(getItemGroup(position));
    }

    public List<T> getItems() {
        return items;
    }

    private boolean isValidItem(int itemPosition) {
        return itemPosition >= 0 && itemPosition < items.size();
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < positionToGroup.size();
    }

    /**
     * Takes a row position with no range check. The binder index is the row's offset inside its
     * group: row 7 with groups [0, 6] gives item 1 and binder index 1.
     */
    private ItemBinding<T> getBinderInfo(int position) {
        int i = positionToGroup.get(position);
        T item = items.get(i);
        List binders = binderLists.get(i);
        int start = groupStarts.get(i);
        return new ItemBinding<T>(item, i, binders, position - start);
    }

    private int getGroupStart(int position) {
        // Takes an item index. Returns 0 before any group exists, and the total row count for an
        // index past the last item, which is where an appended group starts.
        if (position < 0 || groupStarts.size() <= 0) return 0;
        return position < groupStarts.size() ? groupStarts.get(position) : positionToGroup.size();
    }

    private List<ItemBinder<? extends T, ? extends BaseViewHolder>> findBinders(T item, int position) {
        // The item must not be null, since its runtime class selects the provider.
        BinderProvider provider = providerMap.get(item.getClass());
        if (provider != null) {
            return (List<ItemBinder<? extends T, ? extends BaseViewHolder>>) provider.getBinders(item, position);
        }
        return null;
    }

}
