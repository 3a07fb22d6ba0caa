/*
 * Shows the span count of a SpanConfig as a decimal number in one text view. The binding watches
 * no observables, so the text changes only when setCount is called or the binding is invalidated.
 * Both of these set a dirty bit and request a rebind, and executeBindings then writes the number.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CountBinding extends BaseCountBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * No view is mapped by id; both views are found through their binding tags.
   */
  private static final SparseIntArray viewsWithIds = null;
  // views
  private final ConstraintLayout root;
  private final TextView countText;
  // dirty flags: 0x1 count set, 0x2 full rebind
  private long mDirtyFlags = -1L;

  public CountBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
  }
  private CountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local field slots, so onFieldChange never has anything to handle.
    super(bindingComponent, root, 0);
    this.root = (ConstraintLayout) bindings[0];
    this.root.setTag(null);
    this.countText = (TextView) bindings[1];
    this.countText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      if (BR.count == variableId) {
        // setCount is reached only for the count variable id; any other id returns false.
        setCount((SpanConfig) variable);
      }
      else {
        variableSet = false;
    }
    return variableSet;
  }

  public void setCount(SpanConfig count) {
    this.count = count;
    synchronized(this) {
      this.mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.count);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    int textViewTextCount = 0;
    SpanConfig count = this.count;

    if ((dirtyFlags & 0x3L) != 0) {
        // A null SpanConfig leaves the count at 0, so the text reads "0"; a spanCount of 3 shows
        // "3".
        if (count != null) {
          // read count.spanCount
          textViewTextCount = count.getSpanCount();
        }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
      // Runs for a new count (0x1) or a full rebind (0x2), and this is the only view this binding
      // writes.
      this.countText.setText(String.valueOf(textViewTextCount));
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, because no observable is ever registered.
    return false;
  }
}
