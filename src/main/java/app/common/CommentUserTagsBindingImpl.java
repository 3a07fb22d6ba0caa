/*
 * Concrete binding that copies a CommentItemViewModel into the user-tags row views. Setting the
 * view model, a change in its likeCountText or isLiked observable, or invalidateAll each sets a
 * bit in mDirtyFlags and asks for a rebind; executeBindings then takes and clears those bits under
 * the object's lock and updates only the views whose inputs changed. Observable fields are
 * re-registered in slots 0 and 1 during binding, so onFieldChange can route their notifications
 * back to the matching bit.
 */
package app.common;

import androidx.databinding.adapters.TextViewBindingAdapter;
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

public class CommentUserTagsBindingImpl extends CommentUserTagsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to bindings slots for mapBindings; only comment_usertags is found by id, in
     * slot 9, which becomes tagsLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    /* flag mapping
        flag 0 (0x1L): viewModel.likeCountText
        flag 1 (0x2L): viewModel.isLiked
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): !viewModel.isFollowing
        flag 5 (0x20L): viewModel.isFollowing
    flag mapping end*/
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_usertags, 9);
    }

    public CommentUserTagsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 10-slot array, one slot per view passed to the superclass
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private CommentUserTagsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable registrations: slot 0 for likeCountText and slot 1 for
        // isLiked.
        super(bindingComponent, root, 2
                , (AuthAvatarView) bindings[2]
                , (ContentTextView) bindings[8]
                , (FrameLayout) bindings[5]
                , (ImageView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[3]
                , (View) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[4]
                , (TagFlowLayout) bindings[9]
        );
        // Resets each bound view's tag to null; tagsLayout is not included.
        this.avatar.setTag(null);
        this.content.setTag(null);
        this.frame.setTag(null);
        this.image.setTag(null);
        this.likeText.setTag(null);
        this.userName.setTag(null);
        this.divider.setTag(null);
        this.root.setTag(null);
        this.replyHint.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view, even before a view
        // model is set.
        invalidateAll();
    }

    /**
     * Only a whole-object notification, BR._all, marks likeCountText dirty; other field ids return
     * false and request no rebind.
     */
    private boolean onChangeViewModelText(ObservableField<String> ViewModelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLiked(ObservableBoolean ViewModelLiked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: bit 3 alone stands for everything, since every mask tested
            // in executeBindings includes 0x8.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit, including those from the initial -1 value, is still waiting
        // for executeBindings.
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
        // Only BR.viewModel is accepted; any other id returns false, and a value of the wrong type
        // fails the cast with a ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((CommentItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(CommentItemViewModel ViewModel) {
        this.viewModel = ViewModel;
        // Bit 2 makes the next pass re-read every plain field and re-register both observables of
        // the new model.
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings: 0 is likeCountText,
        // 1 is isLiked; other slots are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelText((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelLiked((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags in one locked step, so a change arriving during binding sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CommentItemViewModel viewModel = this.viewModel;
        int viewModelOfficialType;
        String viewModelPendantUrl;
        String viewModelFace;
        String viewModelText;
        int replyHintVisibility;
        ValueCallback2<View, Void> viewModelOnLikeClick;
        ValueCallback2<View, Void> viewModelOnAvatarClick;
        ValueCallback2<View, Void> viewModelOnContentClick;
        String viewModelUname;
        ValueCallback2<View, Boolean> viewModelOnMoreClick;
        long viewModelTimestamp;
        String viewModelContent;
        long viewModelReplyToMid;
        boolean viewModelLiked;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xc means the view model was replaced or everything invalidated; only then are the
            // plain fields read, with nulls, zeros and false used when viewModel is null.
            long viewModelDirtyFlags = dirtyFlags & 0xcL;
            if (viewModelDirtyFlags != 0) {
                boolean viewModelIsFollowing;
                if (viewModel != null) {
                    viewModelContent = viewModel.content;
                    viewModelOnMoreClick = viewModel.onMoreClick;
                    viewModelUname = viewModel.uname;
                    viewModelTimestamp = viewModel.timestamp;
                    viewModelOnLikeClick = viewModel.onLikeClick;
                    viewModelOfficialType = viewModel.officialType;
                    viewModelReplyToMid = viewModel.replyToMid;
                    viewModelPendantUrl = viewModel.pendantUrl;
                    viewModelOnAvatarClick = viewModel.onAvatarClick;
                    viewModelOnContentClick = viewModel.onContentClick;
                    viewModelIsFollowing = viewModel.isFollowing;
                    viewModelFace = viewModel.face;
                } else {
                    viewModelFace = null;
                    viewModelOnContentClick = null;
                    viewModelOfficialType = 0;
                    viewModelPendantUrl = null;
                    viewModelTimestamp = 0L;
                    viewModelOnMoreClick = null;
                    viewModelUname = null;
                    viewModelOnLikeClick = null;
                    viewModelContent = null;
                    viewModelReplyToMid = 0L;
                    viewModelOnAvatarClick = null;
                    viewModelIsFollowing = false;
                }
                if (viewModelDirtyFlags != 0) {
                    if (viewModelIsFollowing) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                // The reply hint is shown only when isFollowing is true and removed from layout
                // otherwise.
                replyHintVisibility = viewModelIsFollowing ? View.VISIBLE : View.GONE;
            } else {
                // These placeholder values are never applied, because each view write below is
                // gated by the same mask that left them unset.
                viewModelOnLikeClick = null;
                viewModelOnContentClick = null;
                viewModelFace = null;
                viewModelOfficialType = 0;
                viewModelPendantUrl = null;
                viewModelTimestamp = 0L;
                viewModelOnMoreClick = null;
                viewModelUname = null;
                replyHintVisibility = 0;
                viewModelContent = null;
                viewModelReplyToMid = 0L;
                viewModelOnAvatarClick = null;
            }

            if ((dirtyFlags & 0xdL) != 0) {
                // Runs on a likeCountText change or a model change; re-registering slot 0 moves
                // the listener to the current model's field, or drops it when the model is null.
                ObservableField<String> viewModelText1 = viewModel != null ? viewModel.likeCountText : null;
                updateRegistration(0, viewModelText1);
                viewModelText = viewModelText1 != null ? viewModelText1.get() : null;
            } else {
                viewModelText = null;
            }
            if ((dirtyFlags & 0xeL) != 0) {
                // The same for isLiked in slot 1, defaulting to not liked when either the model or
                // the field is null.
                ObservableBoolean viewModelLiked1 = viewModel != null ? viewModel.isLiked : null;
                updateRegistration(1, viewModelLiked1);
                viewModelLiked = viewModelLiked1 != null ? viewModelLiked1.get() : false;
            } else {
                viewModelLiked = false;
            }
        } else {
            viewModelOnAvatarClick = null;
            viewModelOnLikeClick = null;
            viewModelUname = null;
            viewModelFace = null;
            viewModelOnContentClick = null;
            viewModelOfficialType = 0;
            viewModelPendantUrl = null;
            viewModelOnMoreClick = null;
            viewModelContent = null;
            viewModelTimestamp = 0L;
            viewModelReplyToMid = 0L;
            replyHintVisibility = 0;
            viewModelLiked = false;
            viewModelText = null;
        }
        // For example, when only likeCountText changed the flags are 0x1, so this block and the
        // activation block are skipped and only likeText's text is rewritten.
        if ((dirtyFlags & 0xcL) != 0) {
            ClickHandlers.setClickHandler(this.avatar, viewModelOnAvatarClick);
            AvatarBindings.loadAvatar(this.avatar, viewModelFace, viewModelPendantUrl, viewModelOfficialType);
            // The content view gets the message together with timestamp and replyToMid, so it is
            // redrawn only on a model change.
            CommentItemViewModel.setContentText(this.content, viewModelContent, viewModelTimestamp, viewModelReplyToMid);
            // The like handler sits on frame, the avatar handler on both avatar and userName, and
            // the content click and long-press more actions on divider.
            ClickHandlers.setClickHandler(this.frame, viewModelOnLikeClick);
            TextViewBindingAdapter.setText(this.userName, viewModelUname);
            ClickHandlers.setClickHandler(this.userName, viewModelOnAvatarClick);
            ClickHandlers.setClickHandler(this.divider, viewModelOnContentClick);
            ClickHandlers.setLongClickHandler(this.divider, viewModelOnMoreClick);
            this.replyHint.setVisibility(replyHintVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // The liked state drives the activated state of both the icon and the count text.
            CommentItemViewModel.setViewActivated(this.image, viewModelLiked);
            CommentItemViewModel.setViewActivated(this.likeText, viewModelLiked);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.likeText, viewModelText);
        }
    }
}
