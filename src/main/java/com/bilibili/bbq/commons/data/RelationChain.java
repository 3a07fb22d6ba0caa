/*
 * Ordering link between videos: this video's idx, the indexes of its children and its svid become
 * the relation_chain JSON, while localPath travels only through Parcels. The parcel holds four
 * values in order: idx, childrenIdxs as a generic list, svid and localPath.
 */
package com.bilibili.bbq.commons.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前视频与其他视频建立联系的排序信息，序列化为 relation_chain 参数
 */
@Keep
public class RelationChain implements Parcelable {
    /**
     * 当前视频的索引
     */
    @JSONField(name = "idx")
    public int idx;
    /**
     * 子视频的索引列表
     */

    @JSONField(name = "children_idxs")
    public List<Integer> childrenIdxs;

    /**
     * 视频 svid
     */
    @JSONField(name = "svid")
    public long svid;

    /**
     * 文件路径，不参与 JSON 序列化
     */
    @JSONField(serialize = false, deserialize = false)
    public String localPath;

    @Override
    public String toString() {
        return "RelationChain{" +
                "idx=" + idx +
                ", childrenIdxs=" + childrenIdxs +
                ", svid=" + svid +
                ", localPath='" + localPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idx);
        // writeList tags each element with its type, so the values come back as Integer objects;
        // the constructor passes Integer's class loader for that reason.
        dest.writeList(this.childrenIdxs);
        dest.writeLong(this.svid);
        // localPath is parcelled even though JSON skips it, so it survives hand-offs between
        // components but never appears in the serialized relation_chain.
        dest.writeString(this.localPath);
    }

    public RelationChain() {
    }

    protected RelationChain(Parcel in) {
        this.idx = in.readInt();
        // readList appends into an existing list rather than creating one, so an ArrayList is
        // built first. A null childrenIdxs is written as a negative count and comes back as this
        // empty list, not as null.
        this.childrenIdxs = new ArrayList<>();
        in.readList(this.childrenIdxs, Integer.class.getClassLoader());
        this.svid = in.readLong();
        this.localPath = in.readString();
    }

    public static final Parcelable.Creator<RelationChain> CREATOR = new Parcelable.Creator<RelationChain>() {
        public RelationChain createFromParcel(Parcel source) {
            return new RelationChain(source);
        }

        public RelationChain[] newArray(int size) {
            return new RelationChain[size];
        }
    };
}
