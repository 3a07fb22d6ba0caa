/*
 * Binds a NotificationItem to the header views. setItem records the item and marks it dirty;
 * executeBindings later copies its content text into body, its card click into container and its
 * time in seconds into title. Dirty bits are read and cleared under the object lock, so each pass
 * uses only the bits set since the last one.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemHeaderBindingImpl extends ItemHeaderBinding {
  public ItemHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Three views are mapped by binding tag: slot 0 is container, slot 1 is body and slot 2 is
    // title.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, sViewsWithIds));
  }
  private static final ViewDataBinding.IncludedLayouts includedLayouts;
  private static final SparseIntArray sViewsWithIds;
  static {
    includedLayouts = null;
    sViewsWithIds = null;
  }
  /**
   * Bit 0x1 means the item changed and 0x2 means invalidate all. Starting with all bits set makes
   * the first pass bind everything.
   */
  private long mDirtyFlags = -1L;

  private ItemHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[2]
        );
    this.body.setTag(null);
    this.container.setTag(null);
    this.title.setTag(null);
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
    // Variable id 1 is the item; any other id is refused and reported with false.
    if (1 == variableId) {
      setItem((NotificationItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(NotificationItem Item) {
    this.item = Item;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    CharSequence viewModelTitle = null;
    ViewConverter<View, Void> viewModelOnCardClick = null;
    long viewModelContentTime = 0;

    synchronized(this) {
        // Copying and then clearing under the lock means a setItem during binding sets fresh bits
        // for the next pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    NotificationItem viewModel = this.item;

    if ((dirtyFlags & 0x3L) != 0) {

        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                viewModelTitle = viewModel.contentText;
            }
            if (viewModel != null) {
                viewModelOnCardClick = viewModel.onCardClick;
            }
            if (viewModel != null) {
                // Whole seconds for TextViewBinder.setTime, so 1500 ms becomes 1. With no item
                // this stays 0, and the body text and click are null.
                viewModelContentTime = viewModel.timeMillis / 1000;
            }
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        TextViewBindingAdapter.setText(this.body, viewModelTitle);
        ViewClickBinder2.bindClick(this.container, viewModelOnCardClick);
        TextViewBinder.setTime(this.title, viewModelContentTime);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
