/*
 * One page of music search results parsed from JSON, with a page number, a seid held as a
 * BigInteger, and a has_more value sent as an integer, where only 1 means more pages exist.
 */
package com.bilibili.bbq.editor.music.search.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigInteger;
import java.util.ArrayList;

@Keep
public class SearchBgmList<T extends SearchBgm> {
    @JSONField(name = "has_more")
    public int hasMore;

    @JSONField(name = "result")
    public ArrayList<T> children;

    @JSONField(name = "page")
    public int page;

    @JSONField(name = "seid")
    public BigInteger seid;

    @JSONField(deserialize = false, serialize = false)
    public boolean isEmpty() {
        return children == null || children.isEmpty();
    }

    @Keep
    public boolean hasMore() {
        return hasMore == 1;
    }
}
