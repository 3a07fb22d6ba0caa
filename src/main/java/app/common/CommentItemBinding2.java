package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.comment.widget.ContentTextView;
import com.bilibili.bbq.comment.widget.TagFlowLayout;

/**
 * Binds a CommentItemViewModel to one comment row. The dirtyFlags bits are: 0x1 menuVisible
 * changed, 0x2 likeCountText changed, 0x4 liked changed, 0x8 new view model, 0x10 full invalidate.
 * Each group of views is refreshed only when its mask shares a bit with the pending flags.
 */
public class CommentItemBinding2 extends CommentItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The user tags view is found by its id rather than through a binding expression, and it
        // lands in slot 9 of the ten-slot bindings array.
        sViewsWithIds.put(R.id.comment_usertags, 9);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll call then replaces this with
     * 0x10.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout constraintLayout;

    public CommentItemBinding2(DataBindingComponent bindingComponent, View root) {
        // 10 is the number of view slots; the private constructor casts indices 0 to 9 from this
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private CommentItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable fields watched, matching local ids 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3
                , (AuthAvatarView) bindings[2]
                , (ContentTextView) bindings[8]
                , (FrameLayout) bindings[5]
                , (ImageView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[3]
                , (View) bindings[1]
                , (TextView) bindings[4]
                , (TagFlowLayout) bindings[9]
        );
        // Clears the tag each view carried so that mapping could locate it.
        this.avatar.setTag(null);
        this.content.setTag(null);
        this.frame.setTag(null);
        this.image.setTag(null);
        this.likeText.setTag(null);
        this.userName.setTag(null);
        this.divider.setTag(null);
        this.replyHint.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR. Earlier partial bits need not be kept because 0x10
            // is part of every mask in executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (LayoutBindingIds.MODEL == variableId) {
            // A value of any other type throws ClassCastException here.
            setViewModel((CommentItemViewModel) variable);
        } else {
            // Unknown ids return false, so the caller can tell the variable does not belong to
            // this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(CommentItemViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x8 is part of every mask. A new model therefore rebinds all views and re-registers
            // all three observables, dropping the listeners on the old model's fields.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(LayoutBindingIds.MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow the updateRegistration calls in executeBindings, whatever the handler
        // names say: 0 is menuVisible, 1 is likeCountText, 2 is liked.
        switch (localFieldId) {
            case 0:
                return onChangeHighlighted((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeText((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeHighlighted(ObservableBoolean Highlighted, int fieldId) {
        // Only a whole-object change counts; any other field id returns false and schedules
        // nothing.
        if (fieldId == LayoutBindingIds.ALL) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeText(ObservableField<String> Text, int fieldId) {
        if (fieldId == LayoutBindingIds.ALL) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVisible(ObservableBoolean Visible, int fieldId) {
        if (fieldId == LayoutBindingIds.ALL) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that arrives mid-bind then
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ValueCallback2<View, Boolean> viewModelMoreClickListener = null;
        String viewModelUserName = null;
        long viewModelCreateTime = 0;
        ValueCallback2<View, Void> viewModelLikeClickListener = null;
        int viewModelOfficialType = 0;
        String viewModelFormattedContent = null;
        long viewModelReplyToMid = 0;
        ValueCallback2<View, Void> viewModelAvatarClickListener = null;
        ValueCallback2<View, Void> viewModelReplyClickListener = null;
        boolean viewModelIsFollowing = false;
        String viewModelAvatarUrl = null;
        int replyHintVisibility = 0;
        ObservableBoolean viewModelMenuVisible = null;
        Boolean visibleGet = false;
        int divideViewBackgroundJavaLangObjectNullableDividerBackgroundRes = 0;
        ObservableField<String> viewModelLikeCountText = null;
        String likeCountTextGet = null;
        ObservableBoolean viewModelLiked = null;
        Boolean likeTextSelectedViewModelLiked = false;
        CommentItemViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x18L) != 0) {

                    // With a null model every local keeps its default (null, 0 or false), so views
                    // get empty values and click handlers get null.
                    if (viewModel != null) {
                        // read viewModel.onMoreClick
                        viewModelMoreClickListener = viewModel.onMoreClick;
                        // read viewModel.uname
                        viewModelUserName = viewModel.uname;
                        // read viewModel.timestamp
                        viewModelCreateTime = viewModel.timestamp;
                        // read viewModel.onLikeClick
                        viewModelLikeClickListener = viewModel.onLikeClick;
                        // read viewModel.officialType
                        viewModelOfficialType = viewModel.officialType;
                        // read viewModel.formattedContent
                        viewModelFormattedContent = viewModel.formattedContent;
                        // read viewModel.replyToMid
                        viewModelReplyToMid = viewModel.replyToMid;
                        // read viewModel.onAvatarClick
                        viewModelAvatarClickListener = viewModel.onAvatarClick;
                        // read viewModel.onContentClick
                        viewModelReplyClickListener = viewModel.onContentClick;
                        // read viewModel.isFollowing
                        viewModelIsFollowing = viewModel.isFollowing;
                        // read viewModel.face
                        viewModelAvatarUrl = viewModel.face;
                    }

                if ((dirtyFlags & 0x18L) != 0) {
                    if (viewModelIsFollowing) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }

                    // read viewModel.isFollowing ? View.VISIBLE : View.GONE
                    replyHintVisibility = ((viewModelIsFollowing) ? (0) : (8));
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.menuVisible
                        viewModelMenuVisible = viewModel.menuVisible;
                    }
                    // Registration happens before get() is read, so later changes reach
                    // onFieldChange as id 0. A null argument drops the previous registration.
                    updateRegistration(0, viewModelMenuVisible);

                if (viewModelMenuVisible != null) {
                    // read viewModel.menuVisible.get()
                    visibleGet = viewModelMenuVisible.get();
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (visibleGet) {
                            dirtyFlags |= 0x100L;
                    } else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // divider background color depends on whether the menu is visible
                    divideViewBackgroundJavaLangObjectNullableDividerBackgroundRes = getColorFromResource(this.divider, ((visibleGet) ? (R.color.bbq_comment_item_bg) : (R.color.bbq_comment_transparent)));
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.likeCountText
                        viewModelLikeCountText = viewModel.likeCountText;
                    }
                    updateRegistration(1, viewModelLikeCountText);

                if (viewModelLikeCountText != null) {
                    // read viewModel.likeCountText.get()
                    likeCountTextGet = viewModelLikeCountText.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLiked
                        viewModelLiked = viewModel.isLiked;
                    }
                    updateRegistration(2, viewModelLiked);

                if (viewModelLiked != null) {
                    // read viewModel.isLiked.get()
                    likeTextSelectedViewModelLiked = viewModelLiked.get();
                }
            }
        }
        // Plain model values are applied only for a new model or a full invalidate; observable
        // changes never touch these views. For example, a liked change alone sets 0x4, which
        // misses 0x18, so only the two views under 0x1c update.
        if ((dirtyFlags & 0x18L) != 0) {
            AvatarBindings.setAvatarUrl(this.avatar, viewModelAvatarUrl);
            AvatarBindings.setBadgeRes(this.avatar, viewModelOfficialType);
            ClickHandlers.setClickHandler(this.avatar, viewModelAvatarClickListener);
            CommentItemViewModel.setContentText(this.content, viewModelFormattedContent, viewModelCreateTime, viewModelReplyToMid);
            ClickHandlers.setClickHandler(this.frame, viewModelLikeClickListener);
            TextBindingAdapter.setText(this.userName, viewModelUserName);
            ClickHandlers.setClickHandler(this.userName, viewModelAvatarClickListener);
            ClickHandlers.setClickHandler(this.divider, viewModelReplyClickListener);
            // The divider view carries both the reply tap and the long-press for more actions.
            ClickHandlers.setLongClickHandler(this.divider, viewModelMoreClickListener);
            this.replyHint.setVisibility(replyHintVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // The image and the like text share one activated state, so they always switch
            // together.
            CommentItemViewModel.setViewActivated(this.image, likeTextSelectedViewModelLiked);
            CommentItemViewModel.setViewActivated(this.likeText, likeTextSelectedViewModelLiked);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextBindingAdapter.setText(this.likeText, likeCountTextGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // This runs under 0x19, so the background follows menuVisible even when the model
            // itself is unchanged.
            ImageBindingAdapter.setBackground(this.divider, ResourceResolver.convertColor(divideViewBackgroundJavaLangObjectNullableDividerBackgroundRes));
        }
    }
}
