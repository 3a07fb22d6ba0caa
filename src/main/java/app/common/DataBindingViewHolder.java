/*
 * A RecyclerView holder built around a data-binding object whose root view becomes the item view;
 * setting a view model stores it and at once hands both to the subclass's onBind.
 */
package app.common;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DataBindingViewHolder<VB extends ViewDataBinding, VM extends BaseViewModel> extends RecyclerView.ViewHolder {

    private VB binding;
    private VM viewModel;

    public DataBindingViewHolder(VB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
        onBind(binding, this.viewModel);
    }

    public abstract void onBind(VB binding, VM viewModel);

}
