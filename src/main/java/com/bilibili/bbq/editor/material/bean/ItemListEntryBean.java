/*
 * Holds one selectable effect item: id, name, download and cover URLs, music, download and
 * selection flags, rank, a local basePath and the parsed ComposedItemBean. setItemBean fills
 * itemBean from the config.json file under basePath, so basePath must be set first. The other
 * fields come from JSON through fastjson or from a Parcel, whose write and read orders match field
 * by field.
 */
package com.bilibili.bbq.editor.material.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * description: item bean
 */
@Keep
public class ItemListEntryBean implements Parcelable {

    /**
     * 特效id
     */
    @JSONField(name = "id")
    public Integer id = 0;

    /**
     * 特效名字
     */
    @JSONField(name = "name")
    public String name = null;

    /**
     * 下载 url
     */
    @JSONField(name = "downloadUrl")
    public String downloadUrl = null;

    /**
     * 封面 url
     */
    @JSONField(name = "cover")
    public String cover = null;

    /**
     * 音乐
     */
    @JSONField(name = "music")
    public MusicBean musicBean = null;

    /**
     * 是否已下载
     */
    @JSONField(name = "downloaded")
    public Boolean downloaded = false;

    /**
     * 特效 rank
     */
    @JSONField(name = "rank")
    public Integer rank = 0;

    /**
     * 特效data
     */
    @JSONField(name = "itemData")
    public ComposedItemBean itemBean = null;

    /**
     * 当前特效项是否被选定
     */
    public Boolean isSelected = false;

    /**
     * base path
     */
    @JSONField(name = "basePath")
    public String basePath;

    /**
     * 设置 item 特效 bean 数据
     */
    public void setItemBean() {
        // A null or empty basePath leaves itemBean untouched.
        if (TextUtils.isEmpty(this.basePath)) {
            return;
        }
        try {
            File fxEntry = new File(basePath, "config.json");
            // A missing config.json raises FileNotFoundException, an IOException, which the catch
            // below swallows, so itemBean keeps its previous value.
            FileInputStream inputStream = new FileInputStream(fxEntry.getAbsolutePath());
            // The buffer is sized from available() and filled by one read call.
            int available = inputStream.available();
            byte[] buffer = new byte[available];
            int readLeng = inputStream.read(buffer);
            inputStream.close();
            // readLeng is -1 only when the stream reports end of stream; nothing is parsed then.
            if (readLeng < 0) {
                return;
            }
            // The bytes are decoded as UTF-8 and mapped onto ComposedItemBean by fastjson using
            // its JSON keys.
            String jsonContent = new String(buffer, "UTF-8");
            ComposedItemBean itemBean = JSON.parseObject(jsonContent, ComposedItemBean.class);
            this.itemBean = itemBean;

        } catch (IOException e) {
        }
    }

    public ItemListEntryBean() {
    }

    protected ItemListEntryBean(Parcel in) {
        // Fields written with writeValue are read back with readValue and cast, so null Integer
        // and Boolean values stay null.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.downloadUrl = in.readString();
        this.cover = in.readString();
        this.musicBean = in.readParcelable(MusicBean.class.getClassLoader());
        this.downloaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.itemBean = in.readParcelable(ComposedItemBean.class.getClassLoader());
        this.basePath = in.readString();
        // isSelected is read last because writeToParcel writes it after basePath, not in
        // declaration order.
        this.isSelected = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ItemListEntryBean> CREATOR = new Parcelable.Creator<ItemListEntryBean>() {
        @Override
        public ItemListEntryBean createFromParcel(Parcel source) {
            return new ItemListEntryBean(source);
        }

        @Override
        public ItemListEntryBean[] newArray(int size) {
            return new ItemListEntryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.cover);
        // musicBean and itemBean may be null; writeParcelable records that, and readParcelable in
        // the constructor returns null for them.
        dest.writeParcelable(this.musicBean, flags);
        dest.writeValue(this.downloaded);
        dest.writeValue(this.rank);
        dest.writeParcelable(this.itemBean, flags);
        dest.writeString(this.basePath);
        dest.writeValue(this.isSelected);
    }
}
