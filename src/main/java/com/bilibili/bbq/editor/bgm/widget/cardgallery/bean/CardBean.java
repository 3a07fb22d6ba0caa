/*
 * A parcelable category card holding an id, a name and an icon, written to and rebuilt from a
 * Parcel field by field.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One card of the music category gallery: a category id, name and icon; id 0 is an empty placeholder. */
public class CardBean implements Parcelable {
    public long id;
    public String name;
    public String icon;

    public CardBean() {
    }

    public CardBean(long id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, a long then two strings; a new
     * field must be added to both in the same place.
     */
    protected CardBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild single cards and arrays of cards from written data.
     */
    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel in) {
            return new CardBean(in);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };
}
