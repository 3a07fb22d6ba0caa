/*
 * Row holder for the primary loading item layout: create inflates it through data binding,
 * unattached, for RecyclerView to add, and each bind passes the CommentReloadViewModel to the
 * binding's model variable.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

public class PrimaryLoadingViewHolder extends
        BindingViewHolder3<CommentFooterBinding, CommentReloadViewModel> {

  public PrimaryLoadingViewHolder(CommentFooterBinding binding) {
    super(binding);
  }

  @Override
  public void bindData(CommentFooterBinding binding, CommentReloadViewModel viewModel) {
    binding.setModel(viewModel);
  }

  public static PrimaryLoadingViewHolder create(ViewGroup parent) {
    CommentFooterBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
            R.layout.bbq_comment_primary_loading_item, parent, false);
    return new PrimaryLoadingViewHolder(binding);
  }
}
