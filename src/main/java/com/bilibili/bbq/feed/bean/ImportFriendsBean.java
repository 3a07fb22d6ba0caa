/*
 * Fastjson model of a page of users: the has_more flag and a list bound by its own field name.
 */
package com.bilibili.bbq.feed.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class ImportFriendsBean {

    /**
     * True when the list is null or has no entries, so callers need no separate null check.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @JSONField(name = "has_more")
    public boolean hasMore;


    public List<BBQVideoUrlBean.UserInfo> list;

}
