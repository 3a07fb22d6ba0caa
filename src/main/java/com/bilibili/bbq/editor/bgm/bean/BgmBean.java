/*
 * Holds one background-music track, which fastjson fills from the JSON keys named in the JSONField
 * annotations, and carries it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move the same eight fields in the same order, so the two must always be
 * edited together. isSelected stays out of both the JSON and the parcel and is local state only.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BgmBean implements Parcelable {
    @JSONField(name = "muid")
    public long muid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "singer")
    public String singer;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "rank")
    public int rank;
    @JSONField(name = "is_favorite")
    public boolean isFavorite;

    /**
     * This field is excluded in both fastjson directions and is never written to the parcel, so a
     * copy rebuilt from a Parcel always starts with false from this initializer.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected = false;

    @Override
    public String toString() {
        return "BgmBean{" +
                "muid=" + muid +
                ", name='" + name + '\'' +
                ", singer='" + singer + '\'' +
                ", cover='" + cover + '\'' +
                ", duration=" + duration +
                ", ctime=" + ctime +
                ", rank=" + rank +
                ", isFavorite=" + isFavorite +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.muid);
        dest.writeString(this.name);
        dest.writeString(this.singer);
        dest.writeString(this.cover);
        dest.writeLong(this.duration);
        dest.writeLong(this.ctime);
        dest.writeInt(this.rank);
        // The flag is written as one byte, 1 or 0, and the Parcel constructor treats any non-zero
        // byte as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
    }

    public BgmBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel wrote them: long, three strings, two
     * longs, int, byte. A mismatch in order or type would shift every later value.
     */
    protected BgmBean(Parcel in) {
        this.muid = in.readLong();
        this.name = in.readString();
        this.singer = in.readString();
        this.cover = in.readString();
        this.duration = in.readLong();
        this.ctime = in.readLong();
        this.rank = in.readInt();
        this.isFavorite = in.readByte() != 0;
    }

    /**
     * Parcel uses this to rebuild single tracks, and the list beans pass it to
     * createTypedArrayList to rebuild each element.
     */
    public static final Creator<BgmBean> CREATOR = new Creator<BgmBean>() {
        @Override
        public BgmBean createFromParcel(Parcel source) {
            return new BgmBean(source);
        }

        @Override
        public BgmBean[] newArray(int size) {
            return new BgmBean[size];
        }
    };
}
