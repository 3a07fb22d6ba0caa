/*
 * Wraps one hot search word so that it can be parsed from JSON, shown as a tag by SearchTagLayout
 * through getTagName, and passed through a Parcel as a single string.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.bgm.widget.taglayout.SearchTagLayout;

@Keep
public class BgmSearchHotWordBean implements Parcelable, SearchTagLayout.TagProvider {
    @JSONField(name = "search_word")
    public String word;

    /**
     * Builds a tag from a plain string without JSON. A null word is kept as given and is only
     * replaced when getTagName is called.
     */
    public BgmSearchHotWordBean(String word) {
        this.word = word;
    }

    @Override
    public String getTagName() {
        // Maps a null or empty word to "", so the tag layout never receives null.
        return !TextUtils.isEmpty(word) ? word : "";
    }

    @Override
    public String toString() {
        return "BgmSearchHotWordBean{" +
                "word='" + word + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.word);
    }

    public BgmSearchHotWordBean() {
    }

    protected BgmSearchHotWordBean(Parcel in) {
        this.word = in.readString();
    }

    public static final Creator<BgmSearchHotWordBean> CREATOR = new Creator<BgmSearchHotWordBean>() {
        @Override
        public BgmSearchHotWordBean createFromParcel(Parcel source) {
            return new BgmSearchHotWordBean(source);
        }

        @Override
        public BgmSearchHotWordBean[] newArray(int size) {
            return new BgmSearchHotWordBean[size];
        }
    };
}
