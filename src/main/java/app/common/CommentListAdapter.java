/*
 * Adapts a CommentPanel to RecyclerView. Counts, view types and items all come from the presenter,
 * and the adapter registers itself as the presenter's change listener, so range inserts, removals
 * and changes become the matching notify calls. It also counts primary comments attached for the
 * first time, which the fragment reads and resets through consumeNewCommentCount.
 */
package app.common;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ObservableSection.ChangeListener {

  private CommentPanel presenter;

  private int newCommentCount = 0;
  private int lastPosition = -1;

  /**
   * Switching presenters detaches from the old one, resets the new-comment counter and the
   * high-water position, and redraws every row.
   */
  public void setPresenter(CommentPanel presenter) {
    if (this.presenter != null) {
      this.presenter.removeListener(this);
    }
    this.presenter = presenter;
    this.presenter.setListener(this);
    this.newCommentCount = 0;
    this.lastPosition = -1;
    this.notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Types 1 to 4 pick the four data-binding holders; the checks run in a different order from
    // the numbering, so type 3 is the primary loading row.
    if (viewType == 3) {
      return PrimaryLoadingViewHolder.create(parent);
    } else if (viewType == 4) {
      return SecondaryLoadingViewHolder.create(parent);
    } else if (viewType == 1) {
      return PrimaryCommentViewHolder.create(parent);
    } else if (viewType == 2) {
      return SecondaryCommentViewHolder.create(parent);
    }
    return new EmptyViewHolder(null);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The holder's class, not the position, decides which model type is requested from the
    // presenter at that position.
    if (holder instanceof PrimaryLoadingViewHolder) {
      CommentReloadViewModel vm =
              presenter.getItemAt(CommentReloadViewModel.class, position);
      ((PrimaryLoadingViewHolder) holder).bindViewModel(vm);
    } else if (holder instanceof SecondaryLoadingViewHolder) {
      MoreRepliesViewModel subLoadMore =
              presenter.getItemAt(MoreRepliesViewModel.class, position);
      ((SecondaryLoadingViewHolder) holder).bindViewModel(subLoadMore);
    } else if (holder instanceof PrimaryCommentViewHolder) {
      CommentItemViewModel commentBasicItem =
              presenter.getItemAt(CommentItemViewModel.class, position);
      ((PrimaryCommentViewHolder) holder).bindViewModel(commentBasicItem);
    } else if (holder instanceof SecondaryCommentViewHolder) {
      CommentItemViewModel subCommentBasicItem =
              presenter.getItemAt(CommentItemViewModel.class, position);
      ((SecondaryCommentViewHolder) holder).bindViewModel(subCommentBasicItem);
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Example: attaching primary rows at positions 0, 1 and 2 counts 3; scrolling back and
    // re-attaching position 1 adds nothing, because it is not above lastPosition 2.
    int position = holder.getAdapterPosition();
    int viewType = holder.getItemViewType();
    // counts primary comments shown for the first time
    if (viewType == 1 && position > lastPosition) {
      lastPosition = position;
      newCommentCount += 1;
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
  }

  @Override
  public int getItemCount() {
    return presenter == null ? 0 : presenter.getCount();
  }

  @Override
  public int getItemViewType(int position) {
    // Only types 1 to 4 pass through; any other presenter type falls back to RecyclerView's
    // default of 0.
    int type =presenter.getItemViewType(position);
    if (type == 1) {
      return 1;
    } else {
      if (type == 2) {
        return 2;
      } else {
        if (type == 3) {
          return 3;
        }
        if (type == 4) {
          return 4;
        }
      }
    }
    return super.getItemViewType(position);
  }

  @Override
  public void onItemInserted(int itemCount, int sizeChanged) {
    notifyItemRangeInserted(itemCount, sizeChanged);
  }

  @Override
  public void onItemRemoved(int itemCount, int sizeChanged) {
    notifyItemRangeRemoved(itemCount, sizeChanged);
  }

  @Override
  public void onItemChanged(int itemCount, int sizeChanged) {
    notifyItemRangeChanged(itemCount, sizeChanged);
  }

  @Override
  public void onDataChanged() {
    notifyDataSetChanged();
  }

  /**
   * Returns the count gathered since the last call and resets it, so each report covers only new
   * impressions.
   */
  public int consumeNewCommentCount() {
    final int lastIncrement = newCommentCount;
    this.newCommentCount = 0;
    return lastIncrement;
  }
}
