/*
 * Mutable holder for an in-progress comment: reply target, root, own and parent ids, and text.
 */
package com.bilibili.bbq.comment.comments.input;

import com.bilibili.bbq.account.bean.ProfileBean;

/**
 * 负责存储评论草稿的数据
 */
public class CommentDraft {
    public ProfileBean replyTarget;
    public long rootId;
    public long id;
    public long parentId;
    public String content;

    public boolean matchesId(long id) {
        return this.id == id;
    }
}
