/*
 * Abstract binding for a footer with comment, favour and share sections. It exposes the three
 * section layouts and holds three count strings and a favoured flag for FooterBindingImpl to bind.
 */
package app.common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FooterBinding extends ViewDataBinding {
  public final LinearLayout commentLayout;

  public final LinearLayout favourLayout;

  public final LinearLayout shareLayout;

  protected String commentCountText;

  protected String favourCountText;

  /**
   * Primitive, so it reads false until it is set.
   */
  protected boolean favoured;

  protected String shareCountText;

  protected FooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout commentLayout, LinearLayout favourLayout, LinearLayout shareLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentLayout = commentLayout;
    this.favourLayout = favourLayout;
    this.shareLayout = shareLayout;
  }
}
