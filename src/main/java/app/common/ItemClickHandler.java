/*
 * Callback run on a click inside a row; it receives the clicked view and the row's item, holder,
 * binders and index.
 */
package app.common;

import android.view.View;

import java.util.List;

/**
 * 用来实现ItemHolder的点击事件处理
 *
 */
public interface ItemClickHandler<T, VH extends BaseViewHolder> {
    void act(View v, T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex);
}
