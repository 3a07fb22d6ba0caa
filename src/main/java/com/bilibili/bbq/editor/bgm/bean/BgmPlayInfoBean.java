/*
 * Carries what is needed to play or fetch one track: its muid, a size string, a list of CDN URLs
 * and the current quality description. getDownloadUrl picks a URL from cdns for callers. The rest
 * is plain data that fastjson parses and a Parcel copies, with the nested CurQualityBean written
 * as a Parcelable inside the outer parcel.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmPlayInfoBean implements Parcelable {
    @JSONField(name = "muid")
    public long muid;
    @JSONField(name = "size")
    public String size;
    @JSONField(name = "cdns")
    public List<String> cdns;
    @JSONField(name = "cur_quality")
    public CurQualityBean curQuality;

    /**
     * Returns the first entry of cdns only when the list exists, is non-empty and that entry is
     * neither null nor empty; otherwise it returns an empty string, never null. Later entries are
     * not tried: with cdns ["", "b"] the result is "", and with ["a", "b"] it is "a".
     */
    public String getDownloadUrl() {
        if (cdns != null && cdns.size() > 0) {
            String url = cdns.get(0);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "BgmPlayInfoBean{" +
                "muid=" + muid +
                ", size='" + size + '\'' +
                ", cdns=" + cdns +
                ", curQuality=" + curQuality +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.muid);
        dest.writeString(this.size);
        // writeStringList accepts a null list, which createStringArrayList reads back as null.
        dest.writeStringList(this.cdns);
        // The nested object's class name is written before its fields, so a null curQuality is
        // allowed and reads back as null.
        dest.writeParcelable(this.curQuality, flags);
    }

    public BgmPlayInfoBean() {
    }

    protected BgmPlayInfoBean(Parcel in) {
        this.muid = in.readLong();
        this.size = in.readString();
        this.cdns = in.createStringArrayList();
        // The class loader of CurQualityBean is passed so that the class named in the parcel can
        // be found when its Creator is looked up.
        this.curQuality = in.readParcelable(CurQualityBean.class.getClassLoader());
    }

    public static final Creator<BgmPlayInfoBean> CREATOR = new Creator<BgmPlayInfoBean>() {
        @Override
        public BgmPlayInfoBean createFromParcel(Parcel source) {
            return new BgmPlayInfoBean(source);
        }

        @Override
        public BgmPlayInfoBean[] newArray(int size) {
            return new BgmPlayInfoBean[size];
        }
    };

    @Keep
    public static class CurQualityBean implements Parcelable {
        @Override
        public String toString() {
            return "CurQualityBean{" +
                    "qualityId=" + qualityId +
                    ", desc='" + desc + '\'' +
                    ", tag='" + tag + '\'' +
                    ", bps='" + bps + '\'' +
                    '}';
        }

        @JSONField(name = "quality_id")
        public int qualityId;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "tag")
        public String tag;
        @JSONField(name = "bps")
        public String bps;

        public CurQualityBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.qualityId);
            dest.writeString(this.desc);
            dest.writeString(this.tag);
            dest.writeString(this.bps);
        }

        /**
         * Must mirror writeToParcel field for field, or desc, tag and bps would swap values.
         */
        protected CurQualityBean(Parcel in) {
            this.qualityId = in.readInt();
            this.desc = in.readString();
            this.tag = in.readString();
            this.bps = in.readString();
        }

        public static final Creator<CurQualityBean> CREATOR = new Creator<CurQualityBean>() {
            @Override
            public CurQualityBean createFromParcel(Parcel source) {
                return new CurQualityBean(source);
            }

            @Override
            public CurQualityBean[] newArray(int size) {
                return new CurQualityBean[size];
            }
        };
    }
}
