/*
 * List item model holding an observable loading value that bound views can watch.
 */
package app.common;

import androidx.databinding.ObservableInt;

public class LoadingItem extends ItemViewModel {
    public ObservableInt loading = new ObservableInt();
}
