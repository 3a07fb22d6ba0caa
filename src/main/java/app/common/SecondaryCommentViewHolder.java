/*
 * Row holder for the secondary comment item layout: create inflates it through data binding
 * without attaching it to the parent, which RecyclerView does later, and each bind sets the
 * CommentItemViewModel as the binding's view model.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class SecondaryCommentViewHolder extends
        BindingViewHolder3<CommentItemBinding, CommentItemViewModel> {

  public SecondaryCommentViewHolder(CommentItemBinding binding) {
    super(binding);
  }

  @Override
  public void bindData(CommentItemBinding binding, CommentItemViewModel viewModel) {
    binding.setViewModel(viewModel);
  }

  public static SecondaryCommentViewHolder create(ViewGroup parent) {
    CommentItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
            R.layout.bbq_comment_secondary_comment_item, parent,
            false);
    return new SecondaryCommentViewHolder(binding);
  }
}
