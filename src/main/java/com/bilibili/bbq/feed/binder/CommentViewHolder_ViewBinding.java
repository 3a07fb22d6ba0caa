/*
 * Connects a CommentViewHolder to its layout. The constructor looks up the comment wrapper and the
 * favour wrapper in the source view and routes both views' clicks to the holder's OnClick. unbind
 * removes both listeners and clears every reference, so the binding cannot be used afterwards.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bilibili.qing.R;

public final class CommentViewHolder_ViewBinding implements Unbinder {
  private CommentViewHolder target;

  private View commentWrapper;

  private View commentFavourWrapper;

  public CommentViewHolder_ViewBinding(final CommentViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, so the layout must contain both views.
    commentWrapper = Utils.findRequiredView(source, R.id.comment_wrapper, "method 'OnClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // OnClick once.
    commentWrapper.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    commentFavourWrapper = Utils.findRequiredView(source, R.id.comment_favour_wrapper, "method 'OnClick'");
    commentFavourWrapper.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing the target and views drops the references to the holder and its views.
    target = null;
    commentWrapper.setOnClickListener(null);
    commentWrapper = null;
    commentFavourWrapper.setOnClickListener(null);
    commentFavourWrapper = null;
  }
}
