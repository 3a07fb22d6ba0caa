/*
 * Declares the abstract data-binding holder for a comment row: it keeps final references to the
 * row's avatar, content, like, name, divider, reply-hint and tag views, and leaves binding a view
 * model to a concrete subclass.
 */
package app.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.comment.widget.ContentTextView;
import com.bilibili.bbq.comment.widget.TagFlowLayout;

/**
 * Binding base for CommentItemViewModel rows. Views are assigned once and never reassigned.
 * Unlike CommentUserTagsBinding, it exposes no root ConstraintLayout field.
 */
public abstract class CommentItemBinding extends ViewDataBinding {

    public final AuthAvatarView avatar;
    public final ContentTextView content;
    public final FrameLayout frame;
    public final ImageView image;
    public final TextView likeText;
    public final TextView userName;
    public final View divider;
    public final TextView replyHint;
    public final TagFlowLayout tagsLayout;
    /**
     * Holds the bound model for subclasses; this class never writes it, so it stays null until a
     * subclass's setViewModel stores it.
     */
    protected CommentItemViewModel viewModel;

    /**
     * Forwards the binding component, root view and count of observable fields to ViewDataBinding,
     * then stores each view reference.
     */
    protected CommentItemBinding(Object _bindingComponent, View _root, int _localFieldCount, AuthAvatarView avatar, ContentTextView content, FrameLayout frame, ImageView image, TextView likeText, TextView userName, View divider, TextView replyHint, TagFlowLayout tagsLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.content = content;
        this.frame = frame;
        this.image = image;
        this.likeText = likeText;
        this.userName = userName;
        this.divider = divider;
        this.replyHint = replyHint;
        this.tagsLayout = tagsLayout;
    }

    public abstract void setViewModel(CommentItemViewModel viewModel);

}
