/*
 * Base for comment sections that narrows the section's context to CommentContext; the stored
 * context must be a CommentContext or the cast fails.
 */
package app.common;

import com.bilibili.bbq.comment.comments.CommentContext;

public abstract class CommentItemBase extends ObservableSection {

    public CommentItemBase(CommentContext context) {
        super(context);
    }

    public CommentItemBase(CommentItemBase item) {
        super(item);
    }

    protected CommentContext getCommentContext() {
        return (CommentContext) super.getContext();
    }

    @Override
    protected Object getContext() {
        return getCommentContext();
    }
}
