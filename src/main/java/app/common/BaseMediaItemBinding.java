/*
 * Abstract data-binding holder for a selectable media item: a square cover image, an icon, a title
 * and a rounded card frame, all assigned once by the constructor.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public abstract class BaseMediaItemBinding extends ViewDataBinding {
  protected SelectItemViewModel item;

  public final SquareSimpleDraweeView coverImage;

  public final ImageView iconImage;

  public final TextView titleText;

  public final RoundRectFrameLayout cardFrame;

  protected BaseMediaItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquareSimpleDraweeView coverImage, ImageView iconImage, TextView titleText,
      RoundRectFrameLayout cardFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.cardFrame = cardFrame;
  }

  /**
   * A subclass must store the item here and schedule a redraw, since the base class only declares
   * the field.
   */
  public abstract void setItem(SelectItemViewModel item);
}
