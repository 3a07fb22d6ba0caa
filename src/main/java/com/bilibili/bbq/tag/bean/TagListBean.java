/*
 * Carries title, subtitle and submit texts plus a list of TagBean, mapped from the JSON keys named
 * in each JSONField and passable between components as a Parcelable.
 */
package com.bilibili.bbq.tag.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 标签列表bean
 */
@Keep
public class TagListBean implements Parcelable {

    /**
     * 主标题文本
     */
    @JSONField(name = "main_title")
    public String titleText;

    /**
     * 副标题文本
     */
    @JSONField(name = "sub_title")
    public String descText;

    /**
     * 提交文本
     */
    @JSONField(name = "submit_title")
    public String btnSubmitText;

    /**
     * 标签列表
     */
    @JSONField(name = "tag_info")
    public List<TagBean> tagList;

    @Override
    public String toString() {
        return "TagListBean{" +
                "titleText='" + titleText + '\'' +
                ", descText='" + descText + '\'' +
                ", btnSubmitText='" + btnSubmitText + '\'' +
                ", tagList=" + tagList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is three strings, then the tag list; the Parcel constructor reads them back
        // in the same order, so both must change together.
        dest.writeString(this.titleText);
        dest.writeString(this.descText);
        dest.writeString(this.btnSubmitText);
        dest.writeTypedList(this.tagList);
    }

    public TagListBean() {
    }

    protected TagListBean(Parcel in) {
        this.titleText = in.readString();
        this.descText = in.readString();
        this.btnSubmitText = in.readString();
        // Each entry is rebuilt by TagBean.CREATOR, which also restores its nested children.
        this.tagList = in.createTypedArrayList(TagBean.CREATOR);
    }

    public static final Parcelable.Creator<TagListBean> CREATOR = new Parcelable.Creator<TagListBean>() {
        @Override
        public TagListBean createFromParcel(Parcel source) {
            return new TagListBean(source);
        }

        @Override
        public TagListBean[] newArray(int size) {
            return new TagListBean[size];
        }
    };
}
