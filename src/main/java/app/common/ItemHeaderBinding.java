/*
 * Abstract data binding for a notification header row: it holds the body, container and title
 * views and the bound NotificationItem, and leaves setItem and the binding logic to
 * ItemHeaderBindingImpl.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemHeaderBinding extends ViewDataBinding {
  // variables
  protected NotificationItem item;
  // views
  public final TextView body;
  public final ConstraintLayout container;
  public final TextView title;

  protected ItemHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
    , TextView body
    , ConstraintLayout container
    , TextView title
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.container = container;
    this.title = title;
  }
  public abstract void setItem(NotificationItem viewModel);
}
