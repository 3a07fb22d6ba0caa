/*
 * Base item binder that builds view holders with a click handler and hands binding to the holder's
 * own binder object. createViewHolder(parent) goes through buildViewHolder to the abstract
 * two-argument version, passing the handler chosen once at construction.
 */
package app.common;

import android.view.ViewGroup;

import java.util.List;

public abstract class BaseItemBinder<T, VH extends ButterKnifeViewHolder> implements ItemBinder<T, VH> {

    private MultiTypeAdapter adapter;
    /**
     * Set during field initialisation, before any subclass constructor body runs, so an overriding
     * createClickHandler cannot rely on subclass fields. The default is null.
     */
    protected ItemClickHandler<T, VH> clickHandler = createClickHandler();

    @Override
    public void bind(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex, List<Object> payloads) {
        // Payloads are dropped here; the holder's binder receives only the item, the binder list
        // and the index.
        bindItem(item, holder, binders, binderIndex);
    }

    protected ItemClickHandler<T, VH> createClickHandler() {
        return null;
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {

    }

    @Override
    public void onViewDetached(BaseViewHolder holder) {

    }

    @Override
    public VH createViewHolder(ViewGroup parent) {
        return buildViewHolder(parent);
    }

    public VH buildViewHolder(ViewGroup parent) {
        return createViewHolder(parent, clickHandler);
    }

    protected abstract VH createViewHolder(ViewGroup parent, ItemClickHandler<T, VH> clickHandler);

    private void bindItem(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex) {
        holder.getBinder().setData(item, holder, binders, binderIndex);
    }

    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    public ItemBinder<T, VH> setAdapter(MultiTypeAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

}
