/*
 * Connects a HeaderViewHolder to its layout. The constructor finds the header wrapper and the
 * follow button and sends both views' clicks to the holder's OnClick. unbind removes the listeners
 * and clears the references.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bilibili.qing.R;

public final class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  private View headerWrapper;

  private View followButton;

  public HeaderViewHolder_ViewBinding(final HeaderViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no header_wrapper; follow_button is required the same way.
    headerWrapper = Utils.findRequiredView(source, R.id.header_wrapper, "method 'OnClick'");
    // Debouncing means rapid repeat taps reach OnClick only once.
    headerWrapper.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    followButton = Utils.findRequiredView(source, R.id.follow_button, "method 'OnClick'");
    followButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    target = null;
    headerWrapper.setOnClickListener(null);
    headerWrapper = null;
    followButton.setOnClickListener(null);
    followButton = null;
  }
}
