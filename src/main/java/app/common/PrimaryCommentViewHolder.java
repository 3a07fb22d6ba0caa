/*
 * Row holder for the primary comment item layout: create inflates it through data binding without
 * attaching it to the parent, which RecyclerView does later, and each bind sets the
 * CommentItemViewModel as the binding's view model.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class PrimaryCommentViewHolder extends
        BindingViewHolder3<CommentUserTagsBinding, CommentItemViewModel> {

  public PrimaryCommentViewHolder(CommentUserTagsBinding binding) {
    super(binding);
  }

  @Override
  public void bindData(CommentUserTagsBinding binding, CommentItemViewModel viewModel) {
    binding.setViewModel(viewModel);
  }

  public static PrimaryCommentViewHolder create(ViewGroup parent) {
    CommentUserTagsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
            R.layout.bbq_comment_primary_comment_item, parent, false);
    return new PrimaryCommentViewHolder(binding);
  }
}
