/*
 * Represents a single music search hit, with id, title, singer, cover, duration and a cursor
 * value, parsed from JSON and passable as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order: a long, three strings, a long, then an int.
 */
package com.bilibili.bbq.editor.music.search.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import app.common.ErrorLogger;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class SearchBgm implements Parcelable, Serializable, Cloneable {
    @JSONField(name = "muid")
    public long muid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "singer")
    public String musicians;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "cursor_value")
    public int cursorValue;

    public SearchBgm() {

    }

    @Override
    public SearchBgm clone() {
        // Makes a shallow field copy; the strings are shared with the original, and since Java
        // strings are immutable, neither copy can change them.
        try {
            return (SearchBgm) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here in
            // practice; if it ever did, the error is logged and the caller gets null.
            ErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.muid);
        dest.writeString(this.name);
        dest.writeString(this.musicians);
        dest.writeString(this.cover);
        dest.writeLong(this.duration);
        dest.writeInt(this.cursorValue);
    }

    protected SearchBgm(Parcel in) {
        this.muid = in.readLong();
        this.name = in.readString();
        this.musicians = in.readString();
        this.cover = in.readString();
        this.duration = in.readLong();
        this.cursorValue = in.readInt();
    }

    public static final Parcelable.Creator<SearchBgm> CREATOR = new Parcelable.Creator<SearchBgm>() {
        @Override
        public SearchBgm createFromParcel(Parcel source) {
            return new SearchBgm(source);
        }

        @Override
        public SearchBgm[] newArray(int size) {
            return new SearchBgm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
