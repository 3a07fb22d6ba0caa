/*
 * Holds one sticker effect: id, buidId, name, download and cover URLs, local effect, hint-image
 * and filter paths, hint text, music, a resource state, a selection flag, color, resource type and
 * rank. Most fields map to JSON keys through fastjson annotations; music, resState and isSelected
 * carry none. writeToParcel and the protected constructor must list the same fields in the same
 * order, because a Parcel stores values with no field names.
 */
package com.bilibili.bbq.editor.material.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;

import java.io.Serializable;

/**
 * Implements both Parcelable and Serializable. music is written to the Parcel as a value, so it
 * survives unparceling. No serialVersionUID is declared, so adding or removing fields changes the one
 * Java derives for the class.
 */
public class StickerEffectBean implements Parcelable, Serializable {
    /**
     * sticker id
     */
    @JSONField(name = "id")
    public Integer id = 0;

    /**
     * sticker build id
     */
    @JSONField(name = "buidId")
    public String buidId = "";

    /**
     * sticker name
     */
    @JSONField(name = "name")
    public String name = null;

    /**
     * sticker download url
     */
    @JSONField(name = "downloadUrl")
    public String downloadUrl = null;

    /**
     * sticker cover url
     */
    @JSONField(name = "cover")
    public String cover = null;

    /**
     * sticker effect path
     */
    @JSONField(name = "stickerEffectPath")
    public String stickerEffectPath = null;

    /**
     * hint img path
     */
    @JSONField(name = "hintImg")
    public String hintImg = null;

    /**
     * hint text
     */
    @JSONField(name = "hintText")
    public String hintText = null;

    /**
     * sticker filter path
     */
    @JSONField(name = "filterPath")
    public String filterPath = null;

    /**
     * sticker music meta
     */
    public MusicBean music;

    /**
     * res state
     */
    public Integer resState = -1;

    /**
     * selected
     */
    public Boolean isSelected = false;

    /**
     * color
     */
    @JSONField(name = "color")
    public String color = null;

    /**
     * rtype
     */
    @JSONField(name = "rtype")
    public Integer rtype = 0;

    /**
     * rank
     */
    @JSONField(name = "rank")
    public Integer rank = 0;

    @Override
    public String toString() {
        // music is left out of the string form.
        return "StickerEffectBean{" +
                "id=" + id +
                ", buidId='" + buidId + '\'' +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", cover='" + cover + '\'' +
                ", stickerEffectPath='" + stickerEffectPath + '\'' +
                ", hintImg='" + hintImg + '\'' +
                ", hintText='" + hintText + '\'' +
                ", filterPath='" + filterPath + '\'' +
                ", resState=" + resState +
                ", isSelected=" + isSelected +
                ", color='" + color + '\'' +
                ", rtype=" + rtype +
                ", rank=" + rank +
                '}';
    }

    /**
     * Defaults: id 0, buidId empty, resState -1, isSelected false, rtype 0 and rank 0; the other
     * strings and music start null.
     */
    public StickerEffectBean() {
    }

    protected StickerEffectBean(Parcel in) {
        // Boxed fields use readValue with a cast, so a null id, resState, isSelected, rtype or
        // rank written with writeValue reads back as null.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.buidId = in.readString();
        this.name = in.readString();
        this.downloadUrl = in.readString();
        this.cover = in.readString();
        this.stickerEffectPath = in.readString();
        this.hintImg = in.readString();
        this.hintText = in.readString();
        this.filterPath = in.readString();
        // MusicBean's class loader lets readValue rebuild the music object that writeValue
        // recorded; a null music reads back as null.
        this.music = (MusicBean) in.readValue(MusicBean.class.getClassLoader());
        this.resState = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isSelected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.color = in.readString();
        this.rtype = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Used by Parcel readers to rebuild instances; newArray only allocates the array.
     */
    public static final Creator<StickerEffectBean> CREATOR = new Creator<StickerEffectBean>() {
        @Override
        public StickerEffectBean createFromParcel(Parcel source) {
            return new StickerEffectBean(source);
        }

        @Override
        public StickerEffectBean[] newArray(int size) {
            return new StickerEffectBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, buidId, name, downloadUrl, cover, the four paths and hint text, music, resState,
        // isSelected, color, rtype, rank.
        dest.writeValue(this.id);
        // Strings go through writeString, so both the empty default and null round-trip as
        // written.
        dest.writeString(this.buidId);
        dest.writeString(this.name);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.cover);
        dest.writeString(this.stickerEffectPath);
        dest.writeString(this.hintImg);
        dest.writeString(this.hintText);
        dest.writeString(this.filterPath);
        // writeValue tags the entry with its kind, which lets readValue return either null or the
        // MusicBean without a separate presence flag.
        dest.writeValue(this.music);
        dest.writeValue(this.resState);
        dest.writeValue(this.isSelected);
        dest.writeString(this.color);
        dest.writeValue(this.rtype);
        dest.writeValue(this.rank);
    }
}
