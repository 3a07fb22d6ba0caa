package app.common;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder around a data binding. bind stores the model before handing both to onBind.
 */
public abstract class BindingViewHolder<VB extends ViewDataBinding, VM extends BaseItemViewModel> extends RecyclerView.ViewHolder {

    private VM viewModel;
    private VB binding;

    public BindingViewHolder(VB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Final, so the model is always stored before the subclass binds.
     */
    public final void bind(VM viewModel) {
        this.viewModel = viewModel;
        onBind(binding, this.viewModel);
    }

    public abstract void onBind(VB binding, VM viewModel);

}
