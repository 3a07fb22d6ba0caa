/*
 * Concrete item-row binding: five views come from slots 0 to 4 with no id lookup. Four setters
 * record dirty bits (title 0x1, subtitle 0x2, imageUrl 0x4, hidden 0x8) beside the full-refresh
 * bit 0x10. executeBindings copies and clears the bits under the lock, works out the label's
 * visibility from hidden, then loads the image and sets both texts only where their bits say so.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bilibili.lib.image.ScalableImageView;

public class ItemInfoBindingImpl extends ItemInfoBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  private long mDirtyFlags = -1L;

  public ItemInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // labelView comes from slot 4, title from 3 and subtitle from 2. The base constructor takes
    // label, image, subtitle, title, root in that order.
    super(bindingComponent, root, 0, (TextView) bindings[4], (ScalableImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (RelativeLayout) bindings[0]);
    labelView.setTag(null);
    imageView.setTag(null);
    subtitleView.setTag(null);
    titleView.setTag(null);
    rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x10l;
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
    // Ids 21, 19, 7 and 24 route to the setters, and other ids return false. hidden is cast to
    // Boolean, so null is accepted.
    if (21 == variableId) {
      setTitle((String) variable);
    } else if (19 == variableId) {
      setSubtitle((String) variable);
    } else if (7 == variableId) {
      setImageUrl((String) variable);
    } else if (24 == variableId) {
      setHidden((Boolean) variable);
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
    notifyPropertyChanged(21);
    super.requestRebind();
  }

  public void setSubtitle(String Subtitle) {
    this.subtitle = Subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  public void setImageUrl(String ImageUrl) {
    this.imageUrl = ImageUrl;
    synchronized(this) {
      mDirtyFlags |= 0x4l;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  public void setHidden(Boolean Hidden) {
    this.hidden = Hidden;
    synchronized(this) {
      mDirtyFlags |= 0x8l;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String title = this.title;
    java.lang.String subtitle = this.subtitle;
    java.lang.String imageUrl = this.imageUrl;
    java.lang.Boolean hidden = this.hidden;
    boolean hiddenBoolean = false;

    // Mask 0x18 is hidden (0x8) or full refresh. safeUnbox turns null into false, so hiddenBoolean
    // is true unless hidden is TRUE: null gives true, FALSE gives true, TRUE gives false.
    if ((dirtyFlags & 0x18l) != 0) {
      // read !safeUnbox(hidden)
      hiddenBoolean = !ViewDataBinding.safeUnbox(hidden);
      if ((dirtyFlags & 0x18l) != 0) {
        // read safeUnbox(!safeUnbox(hidden))
        hiddenBoolean = ViewDataBinding.safeUnbox(Boolean.valueOf(hiddenBoolean));
      }
    }
    if ((dirtyFlags & 0x18l) != 0) {

      // Receives the negated flag, so a hidden of null or false passes true here.
      ImageBinder.setVisible(this.labelView, hiddenBoolean);
    }
    // Mask 0x14 is imageUrl (0x4) or full refresh; 0x12 below is subtitle and 0x11 is title.
    if ((dirtyFlags & 0x14l) != 0) {

      ImageBinder.loadImage(this.imageView, imageUrl, 0);
    }
    if ((dirtyFlags & 0x12l) != 0) {

      TextViewBindingAdapter.setText(this.subtitleView, subtitle);
    }
    if ((dirtyFlags & 0x11l) != 0) {

      TextViewBindingAdapter.setText(this.titleView, title);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
