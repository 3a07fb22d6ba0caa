/*
 * A page of background music parsed from JSON, holding the music list, a position, a music count
 * and a has_more flag that is sent as an integer. update stamps one category id onto every item in
 * the list, so each item records the tab it was loaded for.
 */
package com.bilibili.bbq.editor.music.bgm.bean;

import androidx.annotation.Keep;

import app.common.CollectionUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.Bgm;

import java.util.ArrayList;

@Keep
public class BgmList<T extends Bgm> {
    @JSONField(name = "pos")
    public int pos;

    @JSONField(name = "has_more")
    public int hasMore;

    @JSONField(name = "music_num")
    public int musicNum;

    @JSONField(name = "music_list")
    public ArrayList<T> children;

    @JSONField(deserialize = false, serialize = false)
    public boolean isEmpty() {
        return children == null || children.isEmpty();
    }

    @Keep
    public boolean hasMore() {
        // Only the value 1 means there are more pages; 0 or any other integer means this is the
        // last page.
        return hasMore == 1;
    }

    @Keep
    public void update(int cateId) {
        if (CollectionUtils.isNotEmpty(children)) {
            for (T child : children) {
                child.cateId = cateId;
            }
        }
    }

    @Override
    public String toString() {
        return "BgmList{" +
                "pos=" + pos +
                ", hasMore=" + hasMore +
                ", children=" + children +
                '}';
    }
}
