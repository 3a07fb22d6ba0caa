/*
 * Concrete auto-play card binding in which the LikeLayout root and the cover image are bound views
 * and the card frame is found by id. Two setters mark position (0x1) or videoUrl (0x2) dirty,
 * beside the full-refresh bit 0x4. executeBindings clears the bits under the lock and reloads the
 * cover whenever any bit is set, passing both variables together.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.jplayer.widget.LikeLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.qing.R;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class VideoAutoPlayBindingImpl extends VideoAutoPlayBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // video_wrapper has an id but no bound value, so it fills slot 2 by id lookup.
    sViewsWithIds.put(R.id.video_wrapper, 2);
  }

  private long mDirtyFlags = -1L;

  public VideoAutoPlayBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private VideoAutoPlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ScalableImageView) bindings[1], (LikeLayout) bindings[0], (RoundRectFrameLayout) bindings[2]);
    // Unlike the other views, the cover keeps the tag string view_auto_play_container instead of
    // being cleared.
    this.coverImage.setTag("view_auto_play_container");
    this.likeLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4l;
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
    // Id 26 is position and 28 is videoUrl, and other ids return false. Null passed for id 26
    // fails when unboxed to int.
    if (26 == variableId) {
      setPosition((int) variable);
    } else if (28 == variableId) {
      setVideoUrl((String) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setPosition(int Position) {
    this.position = Position;
    synchronized(this) {
      mDirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  public void setVideoUrl(String VideoUrl) {
    this.videoUrl = VideoUrl;
    synchronized(this) {
      mDirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(28);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int position = this.position;
    java.lang.String videoUrl = this.videoUrl;
    // Mask 0x7 covers all three bits, so a change to either variable reloads the cover with both
    // current values. For example, setPosition(3) alone gives 0x1 and still calls loadImage with
    // the last videoUrl.
    if ((dirtyFlags & 0x7l) != 0) {

      ImageBinder.loadImage(this.coverImage, videoUrl, position);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
