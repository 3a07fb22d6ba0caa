/*
 * Fluent value holder for the comment row; each setter returns this so createModel can chain them.
 */
package com.bilibili.bbq.feed.binder;

import android.text.SpannableString;

public final class CommentModel extends ParamsBase {
    private SpannableString commentSpannable;
    private boolean isFavour;
    /**
     * Holds the formatted like count of the reply, not its message, which lives in
     * commentSpannable.
     */
    private String commentText;

    public CommentModel setFavour(boolean favour) {
        isFavour = favour;
        return this;
    }

    public boolean isFavour() {
        return isFavour;
    }

    public CommentModel setCommentText(String commentText) {
        this.commentText = commentText;
        return this;
    }

    public String getCommentText() {
        return commentText;
    }

    public CommentModel setCommentSpannable(SpannableString commentSpannable) {
        this.commentSpannable = commentSpannable;
        return this;
    }

    public SpannableString getCommentSpannable() {
        return commentSpannable;
    }
}
