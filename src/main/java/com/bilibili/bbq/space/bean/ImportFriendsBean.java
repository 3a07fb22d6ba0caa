/*
 * One page of importable friends plus a has_more flag.
 */
package com.bilibili.bbq.space.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class ImportFriendsBean {
    @JSONField(name = "has_more")
    public boolean hasMore;
    public List<BBQVideoUrlBean.UserInfo> list;

    /**
     * Treats a missing list the same as an empty one.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
