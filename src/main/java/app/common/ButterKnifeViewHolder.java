/*
 * View holder that binds its annotated fields to the item view with ButterKnife on construction
 * and keeps a DebouncedClickListener holding the given click handler for subclasses.
 */
package app.common;

import android.view.View;

import butterknife.ButterKnife;

public class ButterKnifeViewHolder extends BaseViewHolder {

    protected DebouncedClickListener binder;

    public ButterKnifeViewHolder(View itemView, ItemClickHandler handler) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        this.binder = new DebouncedClickListener<>();
        binder.setHandler(handler);
    }

    public DebouncedClickListener getBinder() {
        return binder;
    }
}
