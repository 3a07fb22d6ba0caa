/*
 * Base view model for comment rows; it reads the held value back as the shared CommentContext.
 */
package app.common;

import com.bilibili.bbq.comment.comments.CommentContext;

/**
 * Comment view model
 */

public class CommentViewModel extends CommentItem {

    public CommentViewModel(CommentContext commentContext) {
        super(commentContext);
    }

    public CommentViewModel(CommentItemBase prop) {
        super(prop);
    }

    public CommentContext getCommentContext() {
        // Casting fails at runtime if the held value is not a CommentContext.
        return (CommentContext) getValue();
    }
}
