/*
 * Abstract data-binding holder for a clip list row. It keeps four bound views as public final
 * fields, which the constructor sets once, and the MaterialItem that a subclass stores in setItem
 * and reads when it redraws.
 */
package app.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BaseClipItemBinding extends ViewDataBinding {
  /**
   * Set only through setItem and read on each binding pass.
   */
  protected MaterialItem item;

  public final LinearLayout container;

  public final FrameLayout clipBackground;

  public final TextView titleText;

  public final TextView subtitleText;

  protected BaseClipItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, FrameLayout clipBackground, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.clipBackground = clipBackground;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public abstract void setItem(MaterialItem item);
}
