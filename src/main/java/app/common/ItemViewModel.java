/*
 * Base for per-item view models; it only forwards the optional parent to BaseViewModel2.
 */
package app.common;

/**
 *  Item viewModel.
 */

public class ItemViewModel<T> extends BaseViewModel2<T> {

    public ItemViewModel() {
    }

    public ItemViewModel(BaseViewModel2<T> parent) {
        super(parent);
    }
}
