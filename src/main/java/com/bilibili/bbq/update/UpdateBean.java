/*
 * Holds the release details for one available update, filled from the JSON keys title, content,
 * version, force and download. It is Parcelable so UpdateHelper can pass it to UpdateService as an
 * Intent extra.
 */
package com.bilibili.bbq.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class UpdateBean implements Parcelable {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "version")
    public int versionCode;

    @JSONField(name = "force")
    public int force;//1 -强制升级 0-非强制升级

    @JSONField(name = "download")
    public String download;


    /**
     * Only force == 1 makes the update mandatory; any other value makes it optional.
     */
    public boolean isForceUpdate(){
        return force == 1;
    }

    @Override
    public String toString() {
        return "UpdateBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", versionCode=" + versionCode +
                ", force=" + force +
                ", download='" + download + '\'' +
                '}';
    }

    public UpdateBean() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them: title, content,
     * versionCode, force, download. Reordering either side would shift values into the wrong
     * fields, since a Parcel carries no field names.
     */
    protected UpdateBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        versionCode = in.readInt();
        force = in.readInt();
        download = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(versionCode);
        dest.writeInt(force);
        dest.writeString(download);
    }

    /**
     * Lets Android rebuild an UpdateBean from a Parcel, for example when the Intent extra is read
     * back.
     */
    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            return new UpdateBean(in);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };
}
