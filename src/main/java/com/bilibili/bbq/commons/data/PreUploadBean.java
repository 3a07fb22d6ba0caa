/*
 * Describes one local video being prepared for pre-upload: its relation chain, file details, pixel
 * size, network state, mid, OS version and dynamic-sync flag, each mapped to a snake_case JSON
 * key. PreUploadRequestBean serializes a list of these beans. The Parcel round trip writes
 * thirteen values in a fixed order, with relationChain and materialsInfoBean nested as
 * Parcelables.
 */
package com.bilibili.bbq.commons.data;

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
    @JSONField(name = "path")
    public String localPath;
    @JSONField(name = "px_w_int")
    public int videoWidth;
    @JSONField(name = "px_h_int")
    public int videoHeight;
    /**
     * The size is kept as a string, not a number, both in JSON and in the parcel.
     */
    @JSONField(name = "size_str")
    public String size;
    @JSONField(name = "net_state")
    public int net_state;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "os_versiton_str")
    public int os_version;
    @JSONField(name = "dynamic_sync")
    public int dynamicSync;

    /**
     * This field has no JSONField annotation, so fastjson serializes this public field under its
     * own name, materialsInfoBean.
     */
    public MaterialsInfoBean materialsInfoBean;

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
                ", size='" + size + '\'' +
                ", net_state=" + net_state +
                ", mid=" + mid +
                ", os_version=" + os_version +
                ", materialsInfoBean=" + materialsInfoBean +
                '}';
    }


    public PreUploadBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name ahead of the contents. A null relationChain
        // therefore reads back as null, and the reader needs a class loader that can see
        // RelationChain.
        dest.writeParcelable(this.relationChain, flags);
        dest.writeString(this.extension);
        dest.writeString(this.fileExt);
        dest.writeString(this.title);
        dest.writeString(this.localPath);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.size);
        dest.writeInt(this.net_state);
        dest.writeLong(this.mid);
        dest.writeInt(this.os_version);
        dest.writeInt(this.dynamicSync);
        dest.writeParcelable(this.materialsInfoBean, flags);
    }

    protected PreUploadBean(Parcel in) {
        // Every read here must mirror writeToParcel's order. Swapping two fields of the same type,
        // such as videoWidth and videoHeight, would not fail; it would silently exchange their
        // values.
        this.relationChain = in.readParcelable(RelationChain.class.getClassLoader());
        this.extension = in.readString();
        this.fileExt = in.readString();
        this.title = in.readString();
        this.localPath = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.size = in.readString();
        this.net_state = in.readInt();
        this.mid = in.readLong();
        this.os_version = in.readInt();
        this.dynamicSync = in.readInt();
        // This is read last because it was written last, after dynamicSync; it is loaded with
        // MaterialsInfoBean's class loader.
        this.materialsInfoBean = in.readParcelable(MaterialsInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PreUploadBean> CREATOR = new Parcelable.Creator<PreUploadBean>() {
        public PreUploadBean createFromParcel(Parcel source) {
            return new PreUploadBean(source);
        }

        public PreUploadBean[] newArray(int size) {
            return new PreUploadBean[size];
        }
    };
}
