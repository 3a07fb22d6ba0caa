/*
 * Declares the abstract binding for the comment user-tags row, keeping final references to its
 * views, including a ConstraintLayout root, and leaving view-model binding to
 * CommentUserTagsBindingImpl.
 */
package app.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.comment.widget.ContentTextView;
import com.bilibili.bbq.comment.widget.TagFlowLayout;

public abstract class CommentUserTagsBinding extends ViewDataBinding {
    public final AuthAvatarView avatar;
    public final ContentTextView content;
    public final FrameLayout frame;
    public final ImageView image;
    public final TextView likeText;
    public final TextView userName;
    public final View divider;
    /**
     * Receives bindings slot 0 from CommentUserTagsBindingImpl, the row's top-level
     * ConstraintLayout.
     */
    public final ConstraintLayout root;
    public final TextView replyHint;
    public final TagFlowLayout tagsLayout;
    /**
     * Written only by CommentUserTagsBindingImpl.setViewModel; executeBindings reads it to fill
     * the views.
     */
    protected CommentItemViewModel viewModel;

    /**
     * Argument order matters: CommentUserTagsBindingImpl casts bindings slots 2, 8, 5, 6, 7, 3, 1,
     * 0, 4 and 9 into these parameters in this order.
     */
    protected CommentUserTagsBinding(Object _bindingComponent, View _root, int _localFieldCount, AuthAvatarView avatar, ContentTextView content, FrameLayout frame, ImageView image, TextView likeText, TextView userName, View divider, ConstraintLayout root, TextView replyHint, TagFlowLayout tagsLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.content = content;
        this.frame = frame;
        this.image = image;
        this.likeText = likeText;
        this.userName = userName;
        this.divider = divider;
        this.root = root;
        this.replyHint = replyHint;
        this.tagsLayout = tagsLayout;
    }

    public abstract void setViewModel(CommentItemViewModel viewModel);
}
