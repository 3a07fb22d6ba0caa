/*
 * A hot search word mapped from the JSON field word and shown to the tag layout through
 * getTagName, which returns the same name as getName.
 */
package com.bilibili.bbq.search.bean;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.bgm.widget.taglayout.SearchTagLayout;

@Keep
public class SearchTagBean implements SearchTagLayout.TagProvider {

    @JSONField(name = "word")
    private String name;

    public SearchTagBean() {
    }

    public SearchTagBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected SearchTagBean(Parcel in) {
        name = in.readString();
    }

    @Override
    public String getTagName() {
        return name;
    }

    @Override
    public String toString() {
        return "SearchTagBean{" +
                "word='" + name + '\'' +
                '}';
    }
}
