/*
 * Holds only the rid key that fastjson reads from a response.
 */
package com.bilibili.bbq.comment.comments.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CommentRidBean {
    @JSONField(name = "rid")
    public long rid;
}
