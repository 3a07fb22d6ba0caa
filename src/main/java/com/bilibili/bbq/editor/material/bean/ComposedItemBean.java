/*
 * Describes one composed effect package: three effect lists (props, filter, crop) and a hint. Each
 * effect list is a z-index string plus a list of BaseFxInfoBean, and the hint is text plus an
 * image path. fastjson fills it from JSON keys that match the field names, as
 * ItemListEntryBean.setItemBean does from a config.json file. Each nested class implements
 * Parcelable, so the whole tree travels inside an ItemListEntryBean parcel. Each writeToParcel has
 * a matching protected constructor that reads the same fields in the same order.
 */
package com.bilibili.bbq.editor.material.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * description: 包含的各种 item 的列表
 */
@Keep
public class ComposedItemBean implements Parcelable {

    @JSONField(name = "propsInfo")
    public EffectListBean propsInfo;

    @JSONField(name = "filterInfo")
    public EffectListBean filterInfo;

    @JSONField(name = "cropInfo")
    public EffectListBean cropInfo;

    @JSONField(name = "hintInfo")
    public HintBean hintInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the four may be null; writeParcelable then writes a null marker and
        // readParcelable yields null, so absent sections survive the round trip.
        dest.writeParcelable(this.propsInfo, flags);
        dest.writeParcelable(this.filterInfo, flags);
        dest.writeParcelable(this.cropInfo, flags);
        dest.writeParcelable(this.hintInfo, flags);
    }

    public ComposedItemBean() {
    }

    protected ComposedItemBean(Parcel in) {
        // Each read follows the write order of props, filter, crop, then hint, and the class
        // loader given must be able to find the class recorded in the parcel.
        this.propsInfo = in.readParcelable(EffectListBean.class.getClassLoader());
        this.filterInfo = in.readParcelable(EffectListBean.class.getClassLoader());
        this.cropInfo = in.readParcelable(EffectListBean.class.getClassLoader());
        this.hintInfo = in.readParcelable(HintBean.class.getClassLoader());
    }

    public static final Creator<ComposedItemBean> CREATOR = new Creator<ComposedItemBean>() {
        @Override
        public ComposedItemBean createFromParcel(Parcel source) {
            return new ComposedItemBean(source);
        }

        @Override
        public ComposedItemBean[] newArray(int size) {
            return new ComposedItemBean[size];
        }
    };

    @Keep
    public static class EffectListBean implements Parcelable {
        /**
         * zindex
         * */
        @JSONField(name = "zindex")
        public String zindex;

        /**
         * effect list bean
         * */
        @JSONField(name = "list")
        public List<BaseFxInfoBean> mEffectList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list is written before zindex, unlike the declaration order, and the constructor
            // reads them back in this same order.
            dest.writeTypedList(this.mEffectList);
            dest.writeString(this.zindex);
        }

        public EffectListBean() {
        }

        protected EffectListBean(Parcel in) {
            // Rebuilds each entry with BaseFxInfoBean.CREATOR; a null list written by
            // writeTypedList comes back as null, not empty.
            this.mEffectList = in.createTypedArrayList(BaseFxInfoBean.CREATOR);
            this.zindex = in.readString();
        }

        public static final Creator<EffectListBean> CREATOR = new Creator<EffectListBean>() {
            @Override
            public EffectListBean createFromParcel(Parcel source) {
                return new EffectListBean(source);
            }

            @Override
            public EffectListBean[] newArray(int size) {
                return new EffectListBean[size];
            }
        };
    }

    @Keep
    public static class HintBean implements Parcelable {
        /**
         * hint text
         */
        @JSONField(name = "text")
        public String text;
        /**
         * hint img url path
         */
        @JSONField(name = "img")
        public String img;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.img);
        }

        public HintBean() {
        }

        /**
         * Reads text then img, matching writeToParcel.
         */
        protected HintBean(Parcel in) {
            this.text = in.readString();
            this.img = in.readString();
        }

        public static final Creator<HintBean> CREATOR = new Creator<HintBean>() {
            @Override
            public HintBean createFromParcel(Parcel source) {
                return new HintBean(source);
            }

            @Override
            public HintBean[] newArray(int size) {
                return new HintBean[size];
            }
        };
    }
}
