/*
 * Represents one trending search word, parsed from the search_word JSON key, which can move
 * between Android components as a Parcelable that carries only that string.
 */
package com.bilibili.bbq.editor.music.search.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class HotWord implements Parcelable, Serializable, Cloneable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    @JSONField(name = "search_word")
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    public HotWord() {
    }

    /**
     * Reads back the single string that writeToParcel wrote, so adding a field means changing both
     * methods together.
     */
    protected HotWord(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<HotWord> CREATOR = new Parcelable.Creator<HotWord>() {
        @Override
        public HotWord createFromParcel(Parcel source) {
            return new HotWord(source);
        }

        @Override
        public HotWord[] newArray(int size) {
            return new HotWord[size];
        }
    };
}
