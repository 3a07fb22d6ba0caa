/*
 * Records an edit document's bookkeeping (type, version, creation and last-modified times, an edit
 * flag, the stage and an id) as a fastjson bean that is also Serializable and Parcelable.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class EditProperty implements Parcelable, Serializable {
    /**
     * These are the values for stage. Nothing here checks that stage holds one of them, so any int
     * is stored and parcelled as is.
     */
    public static final int STAGE_CAPTURE = 1;
    public static final int STAGE_EDIT = 2;
    /**
     * 草稿阶段开始的
     */
    public static final int STAGE_DRAFT = 3;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "version")
    public int version;
    /**
     * 创建时间
     */
    @JSONField(name = "createTime")
    public long createTime;
    @JSONField(name = "lastModify")
    public long lastModify;
    @JSONField(name = "isEdit")
    public boolean isEdit;
    /**
     * 表示所处的阶段，见 STAGE_* 常量
     */
    @JSONField(name = "stage")
    public int stage;
    @JSONField(name = "id")
    public long id;


    public EditProperty() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is int, int, long, long, flag byte, int, long, and the constructor below
        // reads the same sequence. Any new field must take the same slot in both methods.
        dest.writeInt(type);
        dest.writeInt(version);
        dest.writeLong(createTime);
        dest.writeLong(lastModify);
        dest.writeByte(isEdit ? (byte) 1 : (byte) 0);
        dest.writeInt(stage);
        dest.writeLong(id);
    }

    protected EditProperty(Parcel in) {
        type = in.readInt();
        version = in.readInt();
        createTime = in.readLong();
        lastModify = in.readLong();
        isEdit = in.readByte() != 0;
        stage = in.readInt();
        id = in.readLong();
    }

    public static final Creator<EditProperty> CREATOR = new Creator<EditProperty>() {
        @Override
        public EditProperty createFromParcel(Parcel in) {
            return new EditProperty(in);
        }

        @Override
        public EditProperty[] newArray(int size) {
            return new EditProperty[size];
        }
    };
}
