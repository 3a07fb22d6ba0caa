/*
 * Abstract data binding for a loading row, holding the subtitle, title and loadingImage views and
 * the bound LoadingItem; LoadingItemBinding supplies setItem and the visibility logic.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.notification.widget.LoadingImageView;

public abstract class NotificationLoadingBinding extends ViewDataBinding {
  // variables
  protected LoadingItem item;
  // views
  public final TextView subtitle;
  public final TextView title;
  public final LoadingImageView loadingImage;

  protected NotificationLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount
    , TextView subtitle
    , TextView title
    , LoadingImageView loadingImage
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitle = subtitle;
    this.title = title;
    this.loadingImage = loadingImage;
  }
  /**
   * Implementations store the item and request a rebind rather than updating views at once.
   */
  public abstract void setItem(LoadingItem viewModel);
}
