/*
 * Abstract data-binding holder for a cloud clip cover cell. It exposes eight views as public final
 * fields, which the constructor assigns once from the views the subclass has already mapped. It
 * also keeps the CoverItemViewModel that a subclass stores in setItem and reads on every redraw.
 * The constructor passes the number of observable fields the subclass will watch on to
 * ViewDataBinding.
 */
package app.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public abstract class BaseCloudClipItemBinding extends ViewDataBinding {
  /**
   * May be null; the shown subclass then reads every observable flag on it as false.
   */
  protected CoverItemViewModel item;

  public final ImageView badgeImage;

  public final TextView titleText;

  public final StaticImageView avatarImage;

  public final TextView countText;

  public final RoundRectFrameLayout coverFrame;

  public final RelativeLayout rootLayout;

  public final FrameLayout overlayLayout;

  public final TextView nameText;

  protected BaseCloudClipItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView badgeImage, TextView titleText, StaticImageView avatarImage, TextView countText,
      RoundRectFrameLayout coverFrame, RelativeLayout rootLayout, FrameLayout overlayLayout,
      TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeImage = badgeImage;
    this.titleText = titleText;
    this.avatarImage = avatarImage;
    this.countText = countText;
    this.coverFrame = coverFrame;
    this.rootLayout = rootLayout;
    this.overlayLayout = overlayLayout;
    this.nameText = nameText;
  }

  public abstract void setItem(CoverItemViewModel item);
}
