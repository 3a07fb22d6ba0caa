/*
 * Concrete image-card binding in which every view is bound, so no id table is used and the six
 * views come straight from slots 0 to 5. The setters store a value, set one dirty bit (title 0x1,
 * avatarUrl 0x2, name 0x4, coverUrl 0x8, desc 0x10) and request a rebind, and invalidateAll sets
 * 0x20. executeBindings clears the bits under the lock, loads the two images through ImageBinder
 * and sets the three texts, each only when its own bit or 0x20 is set.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

public class ImageCardBindingImpl extends ImageCardBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Null because every view in this layout has a binding slot and none is found by id alone.
   */
  private static final SparseIntArray sViewsWithIds = null;
  private long mDirtyFlags = -1L;

  public ImageCardBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ImageCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the ConstraintLayout root, and slots 1 to 5 are cover, title, desc, avatar and
    // name in that order.
    super(bindingComponent, root, 0, (StaticImageView) bindings[1], (TextView) bindings[2], (ConstraintLayout) bindings[0], (TextView) bindings[3], (StaticImageView) bindings[4], (TextView) bindings[5]);
    coverImage.setTag(null);
    titleView.setTag(null);
    rootLayout.setTag(null);
    descView.setTag(null);
    avatarImage.setTag(null);
    nameView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Full-refresh bit; it replaces any pending bits because every mask covers it.
      mDirtyFlags = 0x20l;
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
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Ids 14, 25, 18, 22 and 3 route to the setters, and any other id returns false. desc accepts
    // any CharSequence, while the others need a String.
    if (14 == variableId) {
      setTitle((String) variable);
    } else if (25 == variableId) {
      setAvatarUrl((String) variable);
    } else if (18 == variableId) {
      setName((String) variable);
    } else if (22 == variableId) {
      setCoverUrl((String) variable);
    } else if (3 == variableId) {
      setDesc((CharSequence) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setTitle(String Title) {
    this.title = Title;
    synchronized(this) {
      mDirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  public void setAvatarUrl(String AvatarUrl) {
    this.avatarUrl = AvatarUrl;
    synchronized(this) {
      mDirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(25);
    super.requestRebind();
  }

  public void setName(String Name) {
    this.name = Name;
    synchronized(this) {
      mDirtyFlags |= 0x4l;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  public void setCoverUrl(String CoverUrl) {
    this.coverUrl = CoverUrl;
    synchronized(this) {
      mDirtyFlags |= 0x8l;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }

  public void setDesc(CharSequence Desc) {
    this.desc = Desc;
    synchronized(this) {
      // desc uses the highest variable bit, 0x10, just below the full-refresh bit 0x20.
      mDirtyFlags |= 0x10l;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears under the lock, so a setter that races with this pass is kept for the next
    // one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String title = this.title;
    java.lang.String avatarUrl = this.avatarUrl;
    java.lang.String name = this.name;
    java.lang.String coverUrl = this.coverUrl;
    java.lang.CharSequence desc = this.desc;
    // Mask 0x28 is coverUrl (0x8) or full refresh (0x20). For example, setCoverUrl alone gives
    // 0x8, so only the cover reloads and the texts stay as they are.
    if ((dirtyFlags & 0x28l) != 0) {
      ImageBinder.loadImage(this.coverImage, coverUrl, 0);
    }
    if ((dirtyFlags & 0x21l) != 0) {
      TextViewBindingAdapter.setText(this.titleView, title);
    }
    // Mask 0x30 is desc (0x10) or full refresh.
    if ((dirtyFlags & 0x30l) != 0) {
      TextViewBindingAdapter.setText(this.descView, desc);
    }
    // Mask 0x22 is avatarUrl (0x2) or full refresh; the next mask, 0x24, is name (0x4).
    if ((dirtyFlags & 0x22l) != 0) {
      ImageBinder.loadImage(this.avatarImage, avatarUrl, 0);
    }
    if ((dirtyFlags & 0x24l) != 0) {
      TextViewBindingAdapter.setText(this.nameView, name);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing observable is bound, so this always returns false.
    return false;
  }
}
