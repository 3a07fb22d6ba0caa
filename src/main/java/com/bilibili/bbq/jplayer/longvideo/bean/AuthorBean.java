/*
 * Holds an author's id, name, avatar and follow flag, maps them to JSON keys through fastjson, and
 * passes them between Android components as a Parcelable. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must write and read the four fields in the same order.
 */
package com.bilibili.bbq.jplayer.longvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AuthorBean implements Parcelable {

    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "uname")
    public String uname;
    /**
     * 头像地址
     */
    @JSONField(name = "face")
    public String face;
    /**
     * The JSON key is follow while the field is followState, so this annotation is what links the
     * two.
     */
    @JSONField(name = "follow")
    public boolean followState;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "AuthorBean{" +
                "mid=" + mid +
                ", uname='" + uname + '\'' +
                ", face='" + face + '\'' +
                ", followState=" + followState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mid);
        dest.writeString(this.uname);
        dest.writeString(this.face);
        // The boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.followState ? (byte) 1 : (byte) 0);
    }

    public AuthorBean() {
    }

    protected AuthorBean(Parcel in) {
        this.mid = in.readLong();
        this.uname = in.readString();
        this.face = in.readString();
        this.followState = in.readByte() != 0;
    }

    public static final Creator<AuthorBean> CREATOR = new Creator<AuthorBean>() {
        @Override
        public AuthorBean createFromParcel(Parcel source) {
            return new AuthorBean(source);
        }

        @Override
        public AuthorBean[] newArray(int size) {
            return new AuthorBean[size];
        }
    };
}
