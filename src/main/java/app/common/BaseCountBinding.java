/*
 * Abstract data-binding holder that only keeps a SpanConfig for a subclass to render; it declares
 * no views of its own.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseCountBinding extends ViewDataBinding {
  protected SpanConfig count;

  protected BaseCountBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
