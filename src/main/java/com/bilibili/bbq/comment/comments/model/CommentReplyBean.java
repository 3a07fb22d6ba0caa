/*
 * One comment as fastjson maps it from JSON keys, carrying the profile of its poster and of the
 * parent poster. Replies nest through sub_replies, which uses this same type, so a whole tree of
 * comments parses in one pass.
 */
package com.bilibili.bbq.comment.comments.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.account.bean.ProfileBean;

import java.util.List;

public class CommentReplyBean {
    @JSONField(name = "rid")
    public long rid;
    @JSONField(name = "like")
    public int like;
    @JSONField(name = "user_info")
    public ProfileBean userInfo;
    @JSONField(name = "parent_user_info")
    public ProfileBean parentUserInfo;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "oid")
    public long oid;
    @JSONField(name = "root")
    public long root;
    @JSONField(name = "sub_nums")
    public int subNums;
    @JSONField(name = "sub_rids")
    public String subRids;
    @JSONField(name = "sub_left_nums")
    public int subLeftNums;
    @JSONField(name = "is_like")
    public int isLike;
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "sub_replies")
    public List<CommentReplyBean> subReplies;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "parent")
    public long parent;
}
