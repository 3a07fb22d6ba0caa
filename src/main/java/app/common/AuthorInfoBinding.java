/*
 * Abstract data-binding base for an author row. It exposes four view references as final public
 * fields and holds six protected variable slots for a concrete subclass to set and bind. The
 * Integer and Boolean slots are boxed and start as null.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;

public abstract class AuthorInfoBinding extends ViewDataBinding {
  public final ImageView badgeIcon;

  public final AuthAvatarView avatarView;

  public final TextView nameView;

  public final TextView subtitleView;

  protected String nickname;

  protected Integer badgeLevel;

  protected Boolean vip;

  protected Boolean verified;

  protected String avatarUrl;

  protected String subtitle;

  /**
   * Passes the layout root and local field count to the base binding and stores the views it is
   * handed as they are.
   */
  protected AuthorInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView badgeIcon, AuthAvatarView avatarView, TextView nameView, TextView subtitleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeIcon = badgeIcon;
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.subtitleView = subtitleView;
  }
}
