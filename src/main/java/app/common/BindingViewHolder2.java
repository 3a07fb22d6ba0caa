/*
 * Wraps a data-binding layout in a RecyclerView holder and pairs it with an item view model.
 * setViewModel stores the model and passes it to the subclass's bindViewModel. attachViewModel and
 * detachViewModel forward to the model only when it implements LifecycleAware; for any other model
 * they do nothing.
 */
package app.common;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BindingViewHolder2<VB extends ViewDataBinding, VM extends ItemViewModel> extends RecyclerView.ViewHolder {

    private VB binding;
    private VM viewModel;

    public BindingViewHolder2(VB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * The model is stored before bindViewModel runs, so getViewModel already returns it from
     * inside the binding call.
     */
    public final void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
        bindViewModel(binding, this.viewModel);
    }

    public final VM getViewModel() {
        return viewModel;
    }

    public abstract void bindViewModel(VB binding, VM vm);

    public void attachViewModel() {
        if (viewModel instanceof LifecycleAware) {
            ((LifecycleAware) viewModel).onAttach();
        }
    }

    public void detachViewModel() {
        if (viewModel instanceof LifecycleAware) {
            ((LifecycleAware) viewModel).onDetach();
        }
    }
}
