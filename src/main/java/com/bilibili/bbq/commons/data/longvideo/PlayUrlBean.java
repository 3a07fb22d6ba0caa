/*
 * Play-URL data for a long video: the chosen quality and format, the accepted formats and
 * qualities, the time length, a codec id, fnver, fnval, plain durl URLs, an optional DashBean and
 * the supported formats. The parcel holds fifteen values, each written with a call that matches
 * its type (int, string, string list, generic list, byte for the boolean, nested Parcelable, typed
 * list). The constructor reads them back in the same order with the paired read call.
 */
package com.bilibili.bbq.commons.data.longvideo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PlayUrlBean implements Parcelable {

    public int type;
    public int quality;
    public String format;
    @JSONField(name = "accept_format")
    public String acceptFormat;
    @JSONField(name = "accept_description")
    public List<String> acceptDescription;
    @JSONField(name = "accept_quality")
    public List<Integer> acceptQuality;
    public long timelength;
    @JSONField(name = "video_codecid")
    public long videoCodeCid;
    public long fnver;
    public int fnval;
    @JSONField(name = "video_project")
    public boolean videoProject;
    public List<String> durl;
    public DashBean dash;
    @JSONField(name = "no_rexcode")
    public int noRexCode;
    @JSONField(name = "support_formats")
    public List<SupportFormatBean> supportFormats;



    public String toJsonString() {
        // Wraps the serialized bean under a "playurl" key, for example
        // {"playurl":{"type":...,"quality":...}}, which is the key BiliPageInfoBean uses for this
        // object; unlike the sibling beans, the result is not this bean's own object.
        return "{\"playurl\":" + JSON.toJSONString(this) + "}";
    }

    @Override
    public String toString() {
        return "PlayUrlBean{" +
                "type=" + type +
                ", quality=" + quality +
                ", format='" + format + '\'' +
                ", acceptFormat='" + acceptFormat + '\'' +
                ", acceptDescription=" + acceptDescription +
                ", acceptQuality=" + acceptQuality +
                ", timelength=" + timelength +
                ", videoCodeCid=" + videoCodeCid +
                ", fnver=" + fnver +
                ", fnval=" + fnval +
                ", videoProject=" + videoProject +
                ", durl=" + durl +
                ", dash=" + dash +
                ", noRexCode=" + noRexCode +
                ", supportFormats=" + supportFormats +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.quality);
        dest.writeString(this.format);
        dest.writeString(this.acceptFormat);
        dest.writeStringList(this.acceptDescription);
        // acceptQuality uses the generic writeList, so a null list comes back from the
        // constructor's readList as an empty ArrayList, not null.
        dest.writeList(this.acceptQuality);
        dest.writeLong(this.timelength);
        dest.writeLong(this.videoCodeCid);
        dest.writeLong(this.fnver);
        dest.writeInt(this.fnval);
        // The boolean is stored as a byte, 1 or 0; the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.videoProject ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.durl);
        // dash is nested with writeParcelable, so a null value reads back as null; it is loaded
        // with DashBean's class loader.
        dest.writeParcelable(this.dash, flags);
        dest.writeInt(this.noRexCode);
        // supportFormats is written last and rebuilt with SupportFormatBean.CREATOR, so each
        // element is parcelled as an int followed by two strings.
        dest.writeTypedList(this.supportFormats);
    }

    public PlayUrlBean() {
    }

    protected PlayUrlBean(Parcel in) {
        this.type = in.readInt();
        this.quality = in.readInt();
        this.format = in.readString();
        this.acceptFormat = in.readString();
        this.acceptDescription = in.createStringArrayList();
        this.acceptQuality = new ArrayList<>();
        // readList appends into the list created on the previous line, so that list must exist
        // first.
        in.readList(this.acceptQuality, Integer.class.getClassLoader());
        this.timelength = in.readLong();
        this.videoCodeCid = in.readLong();
        this.fnver = in.readLong();
        this.fnval = in.readInt();
        this.videoProject = in.readByte() != 0;
        this.durl = in.createStringArrayList();
        this.dash = in.readParcelable(DashBean.class.getClassLoader());
        this.noRexCode = in.readInt();
        this.supportFormats = in.createTypedArrayList(SupportFormatBean.CREATOR);
    }

    public static final Parcelable.Creator<PlayUrlBean> CREATOR = new Parcelable.Creator<PlayUrlBean>() {
        public PlayUrlBean createFromParcel(Parcel source) {
            return new PlayUrlBean(source);
        }

        public PlayUrlBean[] newArray(int size) {
            return new PlayUrlBean[size];
        }
    };
}
