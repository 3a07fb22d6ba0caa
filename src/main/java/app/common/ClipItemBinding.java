/*
 * Binds a MaterialItem to a clip row: the row's click handler, the path and name texts, and a
 * selected or unselected background chosen from the item's downloading flag. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock and touches only the views whose inputs changed. The
 * downloading ObservableBoolean is watched as local field 0, so toggling it redraws just the
 * background.
 */
package app.common;

import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

public class ClipItemBinding extends BaseClipItemBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();

  static {
    // Maps the view with this id to slot 4 of the array that mapBindings fills; the other views
    // are found through their binding tags.
    viewsWithIds.put(R.id.item_clip, 4);
  }
  // views
  private final RelativeLayout clipLayout;
  // dirty flags: 0x1 item state changed, 0x2 item set, 0x4 full rebind
  private long mDirtyFlags = -1L;

  public ClipItemBinding(DataBindingComponent bindingComponent, View root) {
    // Five views are mapped into the bindings array before the private constructor unpacks them.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
  }
  private ClipItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field slot, number 0, holds the watched downloading flag.
    super(bindingComponent, root, 1
        , (LinearLayout) bindings[4]
        , (FrameLayout) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    this.clipLayout = (RelativeLayout) bindings[0];
    // The binding tags that let mapBindings find these views are cleared once the views have been
    // taken.
    this.clipLayout.setTag(null);
    this.clipBackground.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    setRootTag(root);
    // mDirtyFlags starts with every bit set, and this call narrows it to 0x4, so the first pass
    // redraws every view even if setItem is never called.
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
      // Only the item variable is accepted; any other id leaves state alone and returns false.
      if (BR.item == variableId) {
        setItem((MaterialItem) variable);
      }
      else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(MaterialItem item) {
    this.item = item;
    synchronized(this) {
      // Bit 0x2 makes the next pass reread the texts and the click handler as well as the
      // background.
      this.mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeSelected((ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSelected(ObservableBoolean Selected, int fieldId) {
    // Only whole-value notifications (BR._all) mark the flag dirty; returning true makes the base
    // class schedule a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing inside the lock means changes that arrive during this pass set fresh bits and
      // cause another pass instead of being lost.
      this.mDirtyFlags = 0;
    }
    MaterialItem item = this.item;
    ValueConverter<View, Void> itemClickCommand = null;
    String itemPath;
    Drawable clipBackgroundDrawable;
    String itemName;

    // Bits 0x1 (downloading changed), 0x2 (item set) and 0x4 (full rebind) all affect the
    // background.
    if ((dirtyFlags & 0x7L) != 0) {
        ObservableBoolean itemDownloading;
        if (item != null) {
          // read item.downloading
          itemDownloading = item.getDownloading();
        } else {
          itemDownloading = null;
        }
        boolean itemDownloadingGet = false;
        // Moves the listener to the current item's flag and drops any listener on a previous
        // item's flag; with a null item nothing is watched and the row reads as not downloading.
        updateRegistration(0, itemDownloading);
        if (itemDownloading != null) {
          itemDownloadingGet = itemDownloading.get();
        }

        if((dirtyFlags & 0x7L) != 0) {
          if(itemDownloadingGet) {
                  dirtyFlags |= 0x10L;
              }
          else {
                  dirtyFlags |= 0x8L;
              }
        }
        // Example: downloading true gives the select shape, while false or a null item gives the
        // unselect shape.
        if(itemDownloadingGet) {
                clipBackgroundDrawable = getDrawableFromResource(this.clipBackground, R.drawable.bbq_editor_shape_clip_select);
            }
        else {
                clipBackgroundDrawable = getDrawableFromResource(this.clipBackground, R.drawable.bbq_editor_shape_clip_unselect);
            }
        // The texts and click handler are read only when the item itself changed (0x2) or on a
        // full rebind (0x4), not for a downloading toggle alone.
        if ((dirtyFlags & 0x6L) != 0 && item != null) {
          // read item.name
          itemName = item.getName();
          // read item.clickCommand
          itemClickCommand = item.getClickCommand();
          // read item.path
          itemPath = item.getPath();
        } else {
          itemPath = null;
          itemName = null;
        }
    } else {
      itemPath = null;
      itemName = null;
      clipBackgroundDrawable = null;
    }
    // batch finished
    if ((dirtyFlags & 0x6L) != 0) {
      // The title text shows the item's path and the subtitle shows its name.
      ViewBindings.setClickCallback(this.clipLayout, itemClickCommand);
      TextViewBindingAdapter.setText(this.titleText, itemPath);
      TextViewBindingAdapter.setText(this.subtitleText, itemName);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      ViewBindingAdapter.setBackground(this.clipBackground, clipBackgroundDrawable);
    }
  }
}
