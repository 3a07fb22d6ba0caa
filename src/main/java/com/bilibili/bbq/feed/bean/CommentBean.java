/*
 * Holds one comment as parsed by fastjson: the message text and the author, nested in Content,
 * Member and UserInfo, plus numeric ids and counters. Member's userInfo is read from the "b_info"
 * key.
 */
package com.bilibili.bbq.feed.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CommentBean {
    public Content content;
    public Member member;

    public long rpid;
    public long oid;
    public int type;
    public int action;

    // 点赞数
    public int like;
    // 用户mid
    public long mid;

    @Keep
    public static class Member {
        @JSONField(name = "b_info")
        public UserInfo userInfo;
    }

    @Keep
    public static class UserInfo {
        public String uname;
        /**
         * Declared as a String, unlike the long mid on CommentBean.
         */
        public String mid;
    }

    @Keep
    public static class Content {
        public String message;
    }
}
