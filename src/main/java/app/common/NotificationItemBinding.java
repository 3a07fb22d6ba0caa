/*
 * Binds a NotificationItem to a notification row: avatar with pendant, name, action text, content,
 * time, cover image, follow button and click handlers. setViewModel stores the item and sets a
 * dirty bit; executeBindings copies the item's fields into the views and shows or hides four of
 * them from bits of its type. The item's followState observable is registered in slot 0. A follow
 * change then re-runs only the relation-state update on countView, and the other views stay as
 * they are.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.qing.R;
import com.facebook.drawee.view.StaticImageView;

public class NotificationItemBinding extends ProfileBindingBase {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;
  private static final SparseIntArray sViewsWithIds;
  static {
    includedLayouts = null;
    sViewsWithIds = new SparseIntArray();
    // This view has no binding tag, so it is found by id in slot 9 of the ten slots. Unlike the
    // others, its tag is not cleared below.
    sViewsWithIds.put(R.id.notification_right_container, 9);
  }
  /**
   * Bit 0x1 is a followState change, 0x2 a new view model and 0x4 invalidate all. Starting with
   * all bits set forces a full first bind.
   */
  private long mDirtyFlags = -1L;

  public NotificationItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, sViewsWithIds));
  }
  private NotificationItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The ten slots are cast to the super constructor's views in its parameter order. Local field
    // count 1 is the slot for the follow observable.
    super(bindingComponent, root, 1
        , (TextView) bindings[3]
        , (AuthAvatarView) bindings[1]
        , (TextView) bindings[4]
        , (TextView) bindings[8]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[2]
        , (TextView) bindings[6]
        , (FrameLayout) bindings[9]
        , (TextView) bindings[5]
        , (StaticImageView) bindings[7]
        );
    this.badgeView.setTag(null);
    this.avatarView.setTag(null);
    this.titleView.setTag(null);
    this.countView.setTag(null);
    this.contentLayout.setTag(null);
    this.nameView.setTag(null);
    this.subtitleView.setTag(null);
    this.timeView.setTag(null);
    this.coverView.setTag(null);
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
    // Id 1 is the view model; other ids return false so the caller knows the value was not
    // accepted.
    if (1 == variableId) {
      setViewModel((NotificationItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(NotificationItem ViewModel) {
    this.viewModel = ViewModel;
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
        return onChangeItemCount((ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItemCount(ObservableInt ItemCount, int fieldId) {
    // Only field id 0, sent when the ObservableInt value is set, marks the follow state dirty.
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
    int titleVisibility = 0;
    int actionVisibility = 0;
    int contentVisibility = 0;
    int coverVisibility = 0;
    CharSequence viewModelTitleText = null;
    String viewModelCoverUrl = null;
    String viewModelAvatarUrl = null;
    boolean viewModelClick = false;
    int viewModelIsVideo = 0;
    int viewModelVerify = 0;
    int followCount = 0;
    ViewConverter<View, Void> viewModelOnAvatarClick = null;
    float viewModelMAlpha = 0;
    String viewModelSubTitle = null;
    String viewModelPendantUrl = null;
    ObservableInt viewModelFollow = null;
    long viewModelContentTime = 0;
    ViewConverter<View, Void> viewModelOnCardClick = null;
    CharSequence viewModelContent = null;
    ViewConverter<View, Void> viewModelOnReplyClick = null;
    ViewConverter<View, Boolean> viewModelOnLongClick = null;
    ViewConverter<View, Void> viewModelOnFollowClick = null;

    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Bits are taken and cleared together under the lock, so changes made while binding set
        // new bits for the next pass.
        mDirtyFlags = 0;
    }
    NotificationItem viewModel = this.viewModel;

    if ((dirtyFlags & 0x7L) != 0) {

        // The 0x6 bits (new item or full invalidate) refresh every field copy. A follow-only
        // change, with just 0x1 set, skips this block.
        if ((dirtyFlags & 0x6L) != 0) {
            if (viewModel != null) {
                viewModelOnAvatarClick = viewModel.onAvatarClick;
            }
            if (viewModel != null) {
                viewModelMAlpha = viewModel.alpha;
            }
            if (viewModel != null) {
                viewModelContent = viewModel.contentText;
            }
            if (viewModel != null) {
                viewModelClick = viewModel.enabled;
            }
            if (viewModel != null) {
                viewModelOnReplyClick = viewModel.onReplyClick;
            }
            if (viewModel != null) {
                viewModelVerify = viewModel.type;
            }
            if (viewModel != null) {
                viewModelAvatarUrl = viewModel.face;
            }
            if (viewModel != null) {
                viewModelOnLongClick = viewModel.onLongClick;
            }
            if (viewModel != null) {
                viewModelSubTitle = viewModel.uname;
            }
            if (viewModel != null) {
                // Kept in milliseconds here and divided by 1000 when bound, so 90500 ms shows as
                // 90 seconds.
                viewModelContentTime = viewModel.timeMillis;
            }
            if (viewModel != null) {
                viewModelOnCardClick = viewModel.onCardClick;
            }
            if (viewModel != null) {
                viewModelOnFollowClick = viewModel.onFollowClick;
            }
            if (viewModel != null) {
                viewModelIsVideo = viewModel.officialType;
            }
            if (viewModel != null) {
                viewModelPendantUrl = viewModel.pendantUrl;
            }
            if (viewModel != null) {
                viewModelTitleText = viewModel.actionText;
            }
            if (viewModel != null) {
                viewModelCoverUrl = viewModel.picUrl;
            }

            // bits of verify decide which views are shown
            boolean titleShown = (viewModelVerify & 8) > 0;
            // Bit 8 drives coverView, 2 drives subtitleView, 4 drives titleView and 16 drives
            // countView. Type 6 (bits 2 and 4) shows subtitleView and titleView and hides
            // coverView and countView; a null item gives type 0, which hides all four.
            boolean actionShown = (viewModelVerify & 2) > 0;
            boolean contentShown = (viewModelVerify & 4) > 0;
            boolean coverShown = (viewModelVerify & 16) > 0;
        if((dirtyFlags & 0x6L) != 0) {
            if(titleShown) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        if((dirtyFlags & 0x6L) != 0) {
            if(actionShown) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
        if((dirtyFlags & 0x6L) != 0) {
            if(contentShown) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        if((dirtyFlags & 0x6L) != 0) {
            if(coverShown) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }

            titleVisibility = ((titleShown) ? (View.VISIBLE) : (View.GONE));
            actionVisibility = ((actionShown) ? (View.VISIBLE) : (View.GONE));
            coverVisibility = ((coverShown) ? (View.VISIBLE) : (View.GONE));
            contentVisibility = ((contentShown) ? (View.VISIBLE) : (View.GONE));
        }
        if (viewModel != null) {
            viewModelFollow = viewModel.followState;
        }
        // Runs on any of the three bits so slot 0 tracks the current item's followState. A null
        // item passes null, which drops the old listener, and followCount stays 0.
        updateRegistration(0, viewModelFollow);


        if (viewModelFollow != null) {
            followCount = viewModelFollow.get();
        }
    }
    // Views other than the follow state change only when the item was replaced or everything was
    // invalidated.
    if ((dirtyFlags & 0x6L) != 0) {

        TextViewBindingAdapter.setText(this.badgeView, viewModelTitleText);
        ViewClickBinder2.bindClick(this.avatarView, viewModelOnAvatarClick);
        // Pendant URL, avatar URL and officialType go to AvatarBinder together.
        AvatarBinder.bindAvatarWithBadge(this.avatarView, viewModelPendantUrl, viewModelAvatarUrl, viewModelIsVideo);
        TextViewBindingAdapter.setText(this.titleView, viewModelContent);
        this.titleView.setVisibility(contentVisibility);
        this.countView.setVisibility(coverVisibility);
        // countView gets both the follow click and, further down, the follow relation state.
        ViewClickBinder2.bindClick(this.countView, viewModelOnFollowClick);
        ViewClickBinder2.bindClick(this.contentLayout, viewModelOnCardClick);
        ViewClickBinder2.bindLongClick(this.contentLayout, viewModelOnLongClick);
        TextViewBindingAdapter.setText(this.nameView, viewModelSubTitle);
        ViewClickBinder2.bindClick(this.nameView, viewModelOnAvatarClick);
        // subtitleView takes the item's enabled flag, the action visibility, the reply click and
        // the alpha.
        this.subtitleView.setEnabled(viewModelClick);
        this.subtitleView.setVisibility(actionVisibility);
        ViewClickBinder2.bindClick(this.subtitleView, viewModelOnReplyClick);
        TextViewBinder.setTime(this.timeView, viewModelContentTime / 1000);
        this.coverView.setVisibility(titleVisibility);
        // The cover is loaded from picUrl even when coverView is GONE.
        ImageBinder.load(this.coverView, viewModelCoverUrl, 0);

        // View.setAlpha exists from API 11, so older builds keep the view's current alpha.
        if (getBuildSdkInt() >= 11) {
            this.subtitleView.setAlpha(viewModelMAlpha);
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        // Also runs on 0x1, so a followState change updates only the relation state shown on
        // countView.
        TextViewBinder.setRelationState(this.countView, followCount);
    }
  }
}
