/*
 * Describes one video prepared for upload: its relation chain, extension strings, title, pixel
 * size, local path and material info. fastjson writes the annotated fields under the snake_case
 * keys shown, while localPath is kept out of JSON and travels only through a Parcel. The Parcel
 * constructor and writeToParcel share one fixed field order.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PreUploadBean implements Parcelable {

    @JSONField(name = "relation_chain")
    public RelationChain relationChain;
    @JSONField(name = "extension")
    public String extension;
    @JSONField(name = "file_ext")
    public String fileExt;
    @JSONField(name = "title")
    public String title;
    /**
     * In the Parcel the width and height come after localPath, not directly after title as the
     * field order here suggests.
     */
    @JSONField(name = "px_w")
    public int videoWidth;
    @JSONField(name = "px_h")
    public int videoHeight;

    // 本地的视频路径，不参与 JSON 序列化
    @JSONField(deserialize = false, serialize = false)
    public String localPath;

    // 素材信息
    public MaterialsInfoBean materialsInfoBean;

    /**
     * Reads relationChain, extension, fileExt, title, localPath, videoWidth, videoHeight,
     * materialsInfoBean, matching writeToParcel; reordering either side alone corrupts every later
     * field.
     */
    protected PreUploadBean(Parcel in) {
        relationChain = in.readParcelable(RelationChain.class.getClassLoader());
        extension = in.readString();
        fileExt = in.readString();
        title = in.readString();
        // localPath is excluded from JSON but included here, so it survives a Parcel round trip
        // and is lost in a JSON round trip.
        localPath = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        // Both nested beans go through readParcelable, so either may arrive as null if it was
        // written as null.
        materialsInfoBean = in.readParcelable(MaterialsInfoBean.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "PreUploadBean{" +
                "relationChain=" + relationChain +
                ", extension='" + extension + '\'' +
                ", fileExt='" + fileExt + '\'' +
                ", title='" + title + '\'' +
                ", localPath='" + localPath + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", materialsInfoBean=" + materialsInfoBean +
                '}';
    }

    public PreUploadBean() {
    }

    public static final Creator<PreUploadBean> CREATOR = new Creator<PreUploadBean>() {
        @Override
        public PreUploadBean createFromParcel(Parcel in) {
            return new PreUploadBean(in);
        }

        @Override
        public PreUploadBean[] newArray(int size) {
            return new PreUploadBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(relationChain, flags);
        dest.writeString(extension);
        dest.writeString(fileExt);
        dest.writeString(title);
        dest.writeString(localPath);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeParcelable(materialsInfoBean, flags);
    }
}
