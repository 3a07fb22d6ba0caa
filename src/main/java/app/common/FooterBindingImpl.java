/*
 * Concrete footer binding that maps an eight-slot layout, keeps five further views privately, and
 * pushes three count strings and a favoured flag onto them. The setters record a dirty bit (0x1
 * comment count, 0x2 favour count, 0x4 favoured, 0x8 share count) and request a rebind, and
 * invalidateAll sets 0x10 to refresh everything. executeBindings copies and clears the bits under
 * the lock, then sets the heart drawable and the three count texts only where their own bit or
 * 0x10 is set.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bilibili.qing.R;

public class FooterBindingImpl extends FooterBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The three section layouts have ids but no bound values, so they are found by id into slots
    // 5, 6 and 7. Slots 0 to 4 hold the root and the bound views.
    sViewsWithIds.put(R.id.footer_favour, 5);
    sViewsWithIds.put(R.id.footer_comment, 6);
    sViewsWithIds.put(R.id.footer_share, 7);
  }

  private long mDirtyFlags = -1L;
  /**
   * These views are bound here but are not exposed through FooterBinding.
   */
  private final LinearLayout rootLayout;
  private final ImageView favourIcon;
  private final TextView favourCountView;
  private final TextView commentCountView;
  private final TextView shareCountView;

  public FooterBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private FooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order follows the base constructor: comment from slot 6, favour from slot 5, share from
    // slot 7.
    super(bindingComponent, root, 0, (LinearLayout) bindings[6], (LinearLayout) bindings[5], (LinearLayout) bindings[7]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.favourIcon = (ImageView) bindings[1];
    this.favourIcon.setTag(null);
    this.favourCountView = (TextView) bindings[2];
    this.favourCountView.setTag(null);
    this.commentCountView = (TextView) bindings[3];
    this.commentCountView.setTag(null);
    this.shareCountView = (TextView) bindings[4];
    this.shareCountView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x10 is the full-refresh bit and is part of every mask used in executeBindings.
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
    // Ids 20, 29, 13 and 12 map to the four setters, and an unknown id returns false. Null passed
    // for id 13 fails when unboxed to boolean.
    if (20 == variableId) {
      setCommentCountText((String) variable);
    } else if (29 == variableId) {
      setFavourCountText((String) variable);
    } else if (13 == variableId) {
      setFavoured((boolean) variable);
    } else if (12 == variableId) {
      setShareCountText((String) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setCommentCountText(String CommentCountText) {
    this.commentCountText = CommentCountText;
    synchronized(this) {
      mDirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }

  public void setFavourCountText(String FavourCountText) {
    this.favourCountText = FavourCountText;
    synchronized(this) {
      mDirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(29);
    super.requestRebind();
  }

  public void setFavoured(boolean Favoured) {
    this.favoured = Favoured;
    synchronized(this) {
      // Each setter marks its bit under the lock, notifies the matching property id and schedules
      // a rebind, so several calls made before a pass merge into one update.
      mDirtyFlags |= 0x4l;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  public void setShareCountText(String ShareCountText) {
    this.shareCountText = ShareCountText;
    synchronized(this) {
      mDirtyFlags |= 0x8l;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.graphics.drawable.Drawable favourIconFavouredBbqHeartBbqHeartWhite = null;
    java.lang.String commentCountText = this.commentCountText;
    java.lang.String favourCountText = this.favourCountText;
    boolean favoured = this.favoured;
    java.lang.String shareCountText = this.shareCountText;

    // Mask 0x14 is favoured (0x4) or full refresh (0x10). For example, setFavoured(false) alone
    // leaves 0x4, so bbq_heart_white is loaded and set and no count text is touched.
    if ((dirtyFlags & 0x14l) != 0) {

      if ((dirtyFlags & 0x14l) != 0) {
        if (favoured) {
          dirtyFlags |= 0x40l;
        }
        else {
          dirtyFlags |= 0x20l;
        }
      }


      // read favoured ? @drawable/bbq_heart : @drawable/bbq_heart_white
      favourIconFavouredBbqHeartBbqHeartWhite = favoured ? getDrawableFromResource(this.favourIcon, R.drawable.bbq_heart) : getDrawableFromResource(this.favourIcon, R.drawable.bbq_heart_white);
    }
    if ((dirtyFlags & 0x14l) != 0) {

      ImageViewBindingAdapter.setImageDrawable(this.favourIcon, favourIconFavouredBbqHeartBbqHeartWhite);
    }
    // Mask 0x12 is the favour count bit (0x2) or full refresh.
    if ((dirtyFlags & 0x12l) != 0) {

      TextViewBindingAdapter.setText(this.favourCountView, favourCountText);
    }
    // Mask 0x11 is the comment count bit (0x1) or full refresh.
    if ((dirtyFlags & 0x11l) != 0) {

      TextViewBindingAdapter.setText(this.commentCountView, commentCountText);
    }
    // Mask 0x18 is the share count bit (0x8) or full refresh; a null string goes straight to the
    // adapter.
    if ((dirtyFlags & 0x18l) != 0) {

      TextViewBindingAdapter.setText(this.shareCountView, shareCountText);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so a field change never requests a rebind.
    return false;
  }
}
