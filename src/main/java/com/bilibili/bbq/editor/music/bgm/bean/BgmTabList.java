/*
 * A list of category tabs parsed from the cate_list key, with a boolean hasmore flag; isEmpty
 * treats a null list the same as an empty one.
 */
package com.bilibili.bbq.editor.music.bgm.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class BgmTabList<T extends BgmTabInfo> {

    @JSONField(name = "cate_list")
    public ArrayList<T> typelist;

    @JSONField(name = "hasmore")
    public boolean hasMore;

    @JSONField(deserialize = false, serialize = false)
    public boolean isEmpty() {
        return typelist == null || typelist.isEmpty();
    }
}
