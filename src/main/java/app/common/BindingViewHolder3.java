/*
 * Base RecyclerView holder that keeps the data-binding object for the row's root view and, on each
 * bind, stores the view model and then hands it with that binding to the subclass's bindData.
 */
package app.common;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BindingViewHolder3<VB extends ViewDataBinding, VM extends CommentItem>
        extends RecyclerView.ViewHolder {

  private VB binding;
  private VM viewModel;

  public BindingViewHolder3(VB binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public final void bindViewModel(VM viewModel) {
    this.viewModel = viewModel;
    bindData(this.binding, this.viewModel);
  }

  public abstract void bindData(VB binding, VM viewModel);
}
