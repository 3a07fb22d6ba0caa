/*
 * Base for binder providers; it keeps the adapter so subclasses can pass it to the binders they
 * create.
 */
package app.common;

public abstract class BaseBinderProvider<T, B extends ItemBinder<T, ? extends BaseViewHolder>> implements BinderProvider<T, B> {
    protected MultiTypeAdapter adapter;

    public BaseBinderProvider(MultiTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
