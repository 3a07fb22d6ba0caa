/*
 * Abstract binding for an item row with an image, a title, a subtitle and a label whose visibility
 * follows a nullable hidden flag. ItemInfoBindingImpl supplies the views and binds the four
 * variables.
 */
package app.common;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.lib.image.ScalableImageView;

public abstract class ItemInfoBinding extends ViewDataBinding {
  public final TextView labelView;

  public final ScalableImageView imageView;

  public final TextView subtitleView;

  public final TextView titleView;

  public final RelativeLayout rootLayout;

  protected String title;

  protected String subtitle;

  protected String imageUrl;

  /**
   * Boxed, so it may be null; the subclass unboxes null as false.
   */
  protected Boolean hidden;

  protected ItemInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView labelView, ScalableImageView imageView, TextView subtitleView, TextView titleView,
      RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelView = labelView;
    this.imageView = imageView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.rootLayout = rootLayout;
  }
}
