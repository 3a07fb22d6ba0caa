/*
 * Holds one tag read from JSON, possibly with nested child tags, and serves as a TagItem for
 * InterestTagLayout, which reads its name and selection and shows an indicator when it has
 * children. It is Parcelable: writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, and both lists recurse through CREATOR.
 */
package com.bilibili.bbq.tag.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.tag.widget.InterestTagLayout;

import java.util.List;

/**
 * 话题Bean
 */
@Keep
public class TagBean implements Parcelable, InterestTagLayout.TagItem {

    /**
     * Tag的Id
     */
    @JSONField(name = "id")
    public long id;

    /**
     * Tag名
     */
    @JSONField(name = "name")
    public String name;

    /**
     * 子级tag列表
     */
    @JSONField(name = "children")
    public List<TagBean> children;

    /**
     * TAG的层级
     */
    public int level;

    /**
     * 父级tag的id
     */
    public long parentId;

    /**
     * tag是否被选中了
     */
    public boolean isSelected;

    /**
     * 子级标签列表数据
     */
    public List<TagBean> currentChildTagList;

    @Override
    public String getTagName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isIndicatorShow() {
        // True only for a non-empty children list; InterestTagLayout shows the indicator for a
        // selected tag in that case.
        return children != null && !children.isEmpty();
    }

    @Override
    public String toString() {
        return "TagBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", children=" + children +
                ", level=" + level +
                ", parentId=" + parentId +
                ", isSelected=" + isSelected +
                ", currentChildTagList=" + currentChildTagList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // Written as typed lists of TagBean that the reader rebuilds with CREATOR, so changing the
        // field order here requires the same change in the Parcel constructor.
        dest.writeTypedList(this.children);
        dest.writeInt(this.level);
        dest.writeLong(this.parentId);
        // Booleans go as one byte, 1 or 0; the reader treats any non-zero byte as selected.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.currentChildTagList);
    }

    public TagBean() {
    }

    protected TagBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.children = in.createTypedArrayList(CREATOR);
        this.level = in.readInt();
        this.parentId = in.readLong();
        this.isSelected = in.readByte() != 0;
        this.currentChildTagList = in.createTypedArrayList(CREATOR);
    }

    public static final Parcelable.Creator<TagBean> CREATOR = new Parcelable.Creator<TagBean>() {
        @Override
        public TagBean createFromParcel(Parcel source) {
            return new TagBean(source);
        }

        @Override
        public TagBean[] newArray(int size) {
            return new TagBean[size];
        }
    };
}
