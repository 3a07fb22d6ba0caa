/*
 * Places one item in a chain by its own index, its children's indexes and an svid, plus a local
 * path that stays out of JSON. fastjson writes idx, children_idxs and svid, while a Parcel carries
 * all four fields in writeToParcel's order.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RelationChain implements Parcelable {

    @JSONField(name = "idx")
    public int idx;
    @JSONField(name = "children_idxs")
    public List<Integer> childrenIdxs;
    @JSONField(name = "svid")
    public long svid;

    /**
     * Kept out of JSON in both directions, but still parcelled by writeToParcel and read back by
     * the Parcel constructor.
     */
    @JSONField(deserialize = false, serialize = false)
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idx);
        dest.writeList(childrenIdxs);
        dest.writeLong(svid);
        dest.writeString(localPath);
    }

    public RelationChain() {
    }

    /**
     * Must read in the order writeToParcel writes: idx, childrenIdxs, svid, localPath.
     */
    protected RelationChain(Parcel in) {
        idx = in.readInt();
        // readList appends into this empty list, so a null childrenIdxs, written as a count of -1,
        // is restored as an empty list.
        childrenIdxs = new ArrayList<>();
        in.readList(childrenIdxs,Integer.class.getClassLoader());
        svid = in.readLong();
        localPath = in.readString();
    }

    public static final Creator<RelationChain> CREATOR = new Creator<RelationChain>() {
        @Override
        public RelationChain createFromParcel(Parcel in) {
            return new RelationChain(in);
        }

        @Override
        public RelationChain[] newArray(int size) {
            return new RelationChain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
