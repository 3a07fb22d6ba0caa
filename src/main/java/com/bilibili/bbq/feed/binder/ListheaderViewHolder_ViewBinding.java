/*
 * Connects a ListheaderViewHolder to its layout. The constructor finds the avatar, the name and
 * the follow button and routes all three views' clicks to the holder's single OnClick, which
 * receives the clicked View so the handler can tell them apart. unbind removes the listeners and
 * clears every reference.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bilibili.qing.R;

public final class ListheaderViewHolder_ViewBinding implements Unbinder {
  private ListheaderViewHolder target;

  private View headerAvatar;

  private View headerName;

  private View followButton;

  public ListheaderViewHolder_ViewBinding(final ListheaderViewHolder target, View source) {
    this.target = target;

    // Throws if header_avatar is missing; header_name and follow_button are required the same way.
    headerAvatar = Utils.findRequiredView(source, R.id.header_avatar, "method 'OnClick'");
    // Debounced, so quick repeat taps produce one OnClick call.
    headerAvatar.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    headerName = Utils.findRequiredView(source, R.id.header_name, "method 'OnClick'");
    headerName.setOnClickListener(new DebouncingOnClickListener() {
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
    // The binding holds no views after this call and is not reusable.
    target = null;
    headerAvatar.setOnClickListener(null);
    headerAvatar = null;
    headerName.setOnClickListener(null);
    headerName = null;
    followButton.setOnClickListener(null);
    followButton = null;
  }
}
