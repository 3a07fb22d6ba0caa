/*
 * Binds a LoadingItem to a loading row, showing one of three views according to the item's
 * observable loading state. setItem stores the item and flags a rebind; executeBindings reads the
 * state, registers a listener on it in slot 0 and sets visibilities. A later change of that
 * ObservableInt comes back through onFieldChange, sets its own dirty bit and triggers another
 * pass, so the row follows state changes without a new setItem.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.notification.widget.LoadingImageView;

public class LoadingItemBinding extends NotificationLoadingBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;
  private static final SparseIntArray sViewsWithIds;
  static {
    includedLayouts = null;
    sViewsWithIds = null;
  }
  /**
   * Bit 0x1 is a loading-state change, 0x2 a new item and 0x4 invalidate all. The initial all-ones
   * value forces a full first bind.
   */
  private long mDirtyFlags = -1L;
  // views
  private final FrameLayout frameLayout;

  public LoadingItemBinding(DataBindingComponent bindingComponent, View root) {
    // Four tagged views: slot 0 is the root FrameLayout, 1 is loadingImage, 2 is title and 3 is
    // subtitle.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds));
  }
  private LoadingItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field slot, used for the item's loading observable.
    super(bindingComponent, root, 1
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (LoadingImageView) bindings[1]
        );
    this.subtitle.setTag(null);
    this.title.setTag(null);
    this.loadingImage.setTag(null);
    this.frameLayout = (FrameLayout) bindings[0];
    this.frameLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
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
    if (1 == variableId) {
      setItem((LoadingItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(LoadingItem Item) {
    this.item = Item;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItemLoading((ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItemLoading(ObservableInt ItemLoading, int fieldId) {
    // Field id 0 is what an ObservableInt sends when its value is set, so only that id marks the
    // binding dirty.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    ObservableInt itemLoading = null;
    int itemVisibiltyVisibility = 0;
    int itemErrorVisibilityVisibility = 0;
    int itemLoadingVisibilityVisibility = 0;

    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    LoadingItem item = this.item;

    if ((dirtyFlags & 0x7L) != 0) {

        if (item != null) {
            itemLoading = item.loading;
        }
        // Registers slot 0 on the current observable. With a null item it passes null, which drops
        // any earlier registration.
        updateRegistration(0, itemLoading);

        int itemLoadingValue = 0;
        if (itemLoading != null) {
            itemLoadingValue = itemLoading.get();
        }
        boolean itemLoadingSizeEq3 = (itemLoadingValue) == (3);
        boolean itemLoadingSizeEq1 = (itemLoadingValue) == (1);
        boolean itemLoadingSizeEq2 = (itemLoadingValue) == (2);
        if ((dirtyFlags & 0x7L) != 0) {
            dirtyFlags |= itemLoadingSizeEq3 ? 0x40L : 0x20L;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            dirtyFlags |= itemLoadingSizeEq1 ? 0x10L : 0x8L;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            dirtyFlags |= itemLoadingSizeEq2 ? 0x100L : 0x80L;
        }
        // Each view maps to one state: 1 shows loadingImage, 2 shows title and 3 shows subtitle,
        // so state 2 leaves loadingImage and subtitle GONE. Any other value, including 0 from a
        // null item, hides all three.
        itemErrorVisibilityVisibility = ((itemLoadingSizeEq1) ? (View.VISIBLE) : (View.GONE));
        itemLoadingVisibilityVisibility = ((itemLoadingSizeEq2) ? (View.VISIBLE) : (View.GONE));
        itemVisibiltyVisibility = ((itemLoadingSizeEq3) ? (View.VISIBLE) : (View.GONE));
    }
    if ((dirtyFlags & 0x7L) != 0) {

        this.subtitle.setVisibility(itemVisibiltyVisibility);
        this.title.setVisibility(itemLoadingVisibilityVisibility);
        this.loadingImage.setVisibility(itemErrorVisibilityVisibility);
    }
  }
}
