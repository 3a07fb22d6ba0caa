/*
 * Supplies the ordered binders that display one item, one list row per binder.
 */
package app.common;

import java.util.List;

public interface BinderProvider<T, B extends ItemBinder<T, ? extends BaseViewHolder>> {
    List<? extends B> getBinders(T item, int position);
}
