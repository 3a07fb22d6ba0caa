/*
 * Top-level comment list response that fastjson fills from the pages, config and replies keys;
 * @Keep stops code shrinking from stripping the class.
 */
package com.bilibili.bbq.comment.comments.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CommentListBean {
    @JSONField(name = "pages")
    public PagesBean pages;
    @JSONField(name = "config")
    public ConfigBean config;
    @JSONField(name = "replies")
    public List<CommentReplyBean> replies;
}
