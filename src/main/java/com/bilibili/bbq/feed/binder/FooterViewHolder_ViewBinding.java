/*
 * Connects a FooterViewHolder to its layout. The constructor finds the favour, share and comment
 * views and routes each one's click to the holder's OnClick, so the handler tells them apart by
 * the View argument. unbind removes the three listeners and clears the references.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bilibili.qing.R;

public final class FooterViewHolder_ViewBinding implements Unbinder {
  private FooterViewHolder target;

  private View footerFavour;

  private View footerShare;

  private View footerComment;

  public FooterViewHolder_ViewBinding(final FooterViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks footer_favour; the same holds for the share and comment ids
    // below.
    footerFavour = Utils.findRequiredView(source, R.id.footer_favour, "method 'OnClick'");
    // Repeat taps in quick succession are debounced before OnClick runs.
    footerFavour.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    footerShare = Utils.findRequiredView(source, R.id.footer_share, "method 'OnClick'");
    footerShare.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    footerComment = Utils.findRequiredView(source, R.id.footer_comment, "method 'OnClick'");
    footerComment.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // After this runs, the binding holds no views and must not be used again.
    target = null;
    footerFavour.setOnClickListener(null);
    footerFavour = null;
    footerShare.setOnClickListener(null);
    footerShare = null;
    footerComment.setOnClickListener(null);
    footerComment = null;
  }
}
