/*
 * Wraps the list of trending search words taken from the data JSON key, so the list can travel as
 * a Parcelable.
 */
package com.bilibili.bbq.editor.music.search.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class SearchHotWord implements Parcelable, Serializable, Cloneable {

    @JSONField(name = "data")
    public List<HotWord> hotWordList;

    public SearchHotWord() {

    }

    protected SearchHotWord(Parcel in) {
        // createTypedArrayList rebuilds each HotWord through its CREATOR, matching the
        // writeTypedList call below; a null list written there is read back as null.
        this.hotWordList = in.createTypedArrayList(HotWord.CREATOR);
    }

    public static final Creator<SearchHotWord> CREATOR = new Creator<SearchHotWord>() {
        @Override
        public SearchHotWord createFromParcel(Parcel source) {
            return new SearchHotWord(source);
        }

        @Override
        public SearchHotWord[] newArray(int size) {
            return new SearchHotWord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.hotWordList);
    }
}
