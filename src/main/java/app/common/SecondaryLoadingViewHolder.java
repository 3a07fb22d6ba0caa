/*
 * Row holder for the secondary loading item layout: create inflates it through data binding
 * without attaching it to the parent, which RecyclerView does later, and each bind passes the
 * MoreRepliesViewModel to the binding's model variable.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class SecondaryLoadingViewHolder extends
        BindingViewHolder3<CommentHeaderBinding, MoreRepliesViewModel> {

  public SecondaryLoadingViewHolder(CommentHeaderBinding binding) {
    super(binding);
  }

  @Override
  public void bindData(CommentHeaderBinding binding, MoreRepliesViewModel viewModel) {
    binding.setModel(viewModel);
  }

  public static SecondaryLoadingViewHolder create(ViewGroup parent) {
    CommentHeaderBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
            R.layout.bbq_comment_secondary_loading_item, parent, false);
    return new SecondaryLoadingViewHolder(binding);
  }
}
