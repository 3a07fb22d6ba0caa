/*
 * Concrete binding that maps a five-slot layout into the base fields and pushes three variables
 * onto the views. Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings later copies and clears the bits under the object lock, then updates only the
 * views whose bit, or the full-refresh bit 0x8, is set. The favoured flag picks one of two favour
 * drawables, styledText goes through EllipsisTextUtil into textView, and text goes into countView.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.ClickableTextView;
import com.bilibili.qing.R;

public class CommentFavourBindingImpl extends CommentFavourBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Views that have an id but no bound value are found through this table; comment_favour_wrapper
   * lands in slot 4.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.comment_favour_wrapper, 4);
  }

  /**
   * Pending-change bits: 0x1 text, 0x2 favoured, 0x4 styledText, 0x8 everything. The starting
   * value -1 marks every bit dirty until the constructor's invalidateAll narrows it to 0x8.
   */
  private long mDirtyFlags = -1L;

  public CommentFavourBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private CommentFavourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root and becomes favourWrapper, slots 1 to 3 are the bound views, and slot 4
    // is the id-only commentWrapper.
    super(bindingComponent, root, 0, (ClickableTextView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[4], (LinearLayout) bindings[0]);
    // Clears the tags on the bound views; commentWrapper, found by id, keeps its tag.
    this.textView.setTag(null);
    this.favourIcon.setTag(null);
    this.countView.setTag(null);
    this.favourWrapper.setTag(null);
    setRootTag(root);
    // Queues the first full bind so that every view gets its initial value.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Overwrites instead of ORing and leaves only 0x8, which every mask in executeBindings
      // includes.
      mDirtyFlags = 0x8l;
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
    // Ids 23, 13 and 11 route to the three setters, and any other id returns false so the caller
    // knows this binding lacks that variable. A value of the wrong type throws ClassCastException,
    // and null for id 13 fails when unboxed to boolean.
    if (23 == variableId) {
      setText((String) variable);
    } else if (13 == variableId) {
      setFavoured((boolean) variable);
    } else if (11 == variableId) {
      setStyledText((android.text.SpannableString) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setText(String Text) {
    this.text = Text;
    synchronized(this) {
      mDirtyFlags |= 0x1l;
    }
    // Each setter stores the value, sets its bit under the lock so a concurrent executeBindings
    // cannot lose it, notifies the matching property id and then schedules a rebind.
    notifyPropertyChanged(23);
    super.requestRebind();
  }

  public void setFavoured(boolean Favoured) {
    this.favoured = Favoured;
    synchronized(this) {
      mDirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  public void setStyledText(SpannableString StyledText) {
    this.styledText = StyledText;
    synchronized(this) {
      mDirtyFlags |= 0x4l;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reads and clears the pending bits in one step; a setter that runs after this marks a new
      // bit and triggers another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String text = this.text;
    boolean favoured = this.favoured;
    android.text.SpannableString styledText = this.styledText;
    android.graphics.drawable.Drawable favourIconFavouredFavourOnFavour = null;

    // Mask 0xa is favoured (0x2) or full refresh (0x8). For example, after only setFavoured(true)
    // dirtyFlags is 0x2, so favour_on is chosen and set while textView and countView stay
    // untouched.
    if ((dirtyFlags & 0xaL) != 0) {

      if ((dirtyFlags & 0xaL) != 0) {
        if (favoured) {
          dirtyFlags |= 0x20L;
        }
        else {
          dirtyFlags |= 0x10L;
        }
      }


      // read favoured ? @drawable/bbq_control_panel_favour_on : @drawable/bbq_control_panel_favour
      favourIconFavouredFavourOnFavour = favoured ? getDrawableFromResource(this.favourIcon, R.drawable.bbq_control_panel_favour_on) : getDrawableFromResource(this.favourIcon, R.drawable.bbq_control_panel_favour);
    }
    // Mask 0xc is styledText (0x4) or full refresh; the helper receives the view and the
    // spannable, which may be null.
    if ((dirtyFlags & 0xcL) != 0) {

      EllipsisTextUtil.setEllipsis(this.textView, styledText);
    }
    if ((dirtyFlags & 0xaL) != 0) {

      ImageViewBindingAdapter.setImageDrawable(this.favourIcon, favourIconFavouredFavourOnFavour);
    }
    // Mask 0x9 is text (0x1) or full refresh, and the text is shown in countView.
    if ((dirtyFlags & 0x9L) != 0) {

      TextViewBindingAdapter.setText(this.countView, text);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never triggers a rebind.
    return false;
  }
}
