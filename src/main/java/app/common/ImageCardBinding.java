/*
 * Abstract binding for an image card with a cover image, title, description, avatar image and
 * name. It holds the six views and five variable slots that ImageCardBindingImpl sets and binds.
 * desc is a CharSequence so it can carry styled text, and the other slots are plain strings.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

public abstract class ImageCardBinding extends ViewDataBinding {
  public final StaticImageView coverImage;

  public final TextView titleView;

  /**
   * Card root, passed in by the subclass from slot 0 like the other views.
   */
  public final ConstraintLayout rootLayout;

  public final TextView descView;

  public final StaticImageView avatarImage;

  public final TextView nameView;

  protected String coverUrl;

  protected String title;

  protected String avatarUrl;

  protected String name;

  protected CharSequence desc;

  protected ImageCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StaticImageView coverImage, TextView titleView, ConstraintLayout rootLayout,
      TextView descView, StaticImageView avatarImage, TextView nameView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.titleView = titleView;
    this.rootLayout = rootLayout;
    this.descView = descView;
    this.avatarImage = avatarImage;
    this.nameView = nameView;
  }
}
