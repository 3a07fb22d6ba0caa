/*
 * Contract for one row type: it creates view holders, binds an item to them, reports its view
 * type, and receives attach, detach and recycle notices.
 */
package app.common;

import android.view.ViewGroup;

import java.util.List;

public interface ItemBinder<T, VH extends BaseViewHolder> {

    void bind(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex, List<Object> payloads);

    void onViewAttached(BaseViewHolder holder);

    void onViewDetached(BaseViewHolder holder);

    int getItemViewType();

    VH createViewHolder(ViewGroup parent);

    void onRecycled(VH holder);
}
