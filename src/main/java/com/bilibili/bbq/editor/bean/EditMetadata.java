/*
 * Holds the descriptive side of an edit: title, topics, publishing options, item ids, music id and
 * name, mid, cover and two free-form string maps. It maps to JSON keys through fastjson, is
 * Java-serializable, and parcels itself field by field. Each map is written as an entry count
 * followed by alternating key and value strings, which the Parcel constructor reads back into a
 * new HashMap.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class EditMetadata implements Parcelable, Serializable {
    /**
     * 视频的标题
     */
    @JSONField(name = "title")
    public String title;

    /**
     * 添加的视频话题
     */
    @JSONField(name = "topics")
    public List<String> topics;

    /**
     * 是否存视频文件的选项
     */
    @JSONField(name = "savevideofile")
    public Boolean saveVideoFile = true;
    /**
     * 是否发布B站的选项
     */
    @JSONField(name = "posttobilibili")
    public Boolean postToBilibili = true;
    @JSONField(name = "itemids")
    public List<String> itemIds;

    /**
     * 背景音乐id
     */
    @JSONField(name = "musicid")
    public long musicId;

    /**
     * 背景音乐名
     * 上面id对应的名字
     */
    @JSONField(name = "musicname")
    public String musicName;

    /**
     * 存放一系列的描述信息
     */
    @JSONField(name = "description")
    public Map<String, String> description = new HashMap<>();

    @JSONField(name = "mid")
    public long mid;
    /**
     * 图片
     */
    @JSONField(name = "cover")
    public String cover;

    /**
     * 其他需要存储的key-value
     */
    @JSONField(name = "configs")
    public Map<String, String> configs = new HashMap<>();

    public EditMetadata() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // writeStringList accepts a null list and createStringArrayList returns null for it, so a
        // null topics or itemIds stays null.
        dest.writeStringList(topics);
        // saveVideoFile and postToBilibili are boxed Booleans that are unboxed here, so they must
        // not be null when parcelled or a NullPointerException is thrown. After a round trip they
        // are never null.
        dest.writeByte(saveVideoFile ? (byte) 1 : (byte) 0);
        dest.writeByte(postToBilibili ? (byte) 1 : (byte) 0);
        dest.writeStringList(itemIds);
        dest.writeLong(musicId);
        dest.writeString(musicName);
        // description and configs must not be null here, since size() is called on them. Example:
        // description holding a to 1 and b to 2 writes 2, then a, 1, b, 2 in the map's iteration
        // order.
        dest.writeInt(description.size());
        for (Map.Entry<String, String> entry : description.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeLong(mid);
        dest.writeString(cover);
        dest.writeInt(configs.size());
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    protected EditMetadata(Parcel in) {
        title = in.readString();
        topics = in.createStringArrayList();
        saveVideoFile = in.readByte() != 0;
        postToBilibili = in.readByte() != 0;
        itemIds = in.createStringArrayList();
        musicId = in.readLong();
        musicName = in.readString();
        // The count read here sizes the new HashMap and bounds the loop, and a count of 0 gives an
        // empty map, never null. The loop must consume exactly the pairs written, or the mid and
        // cover that follow would be misread.
        int descriptionSize = in.readInt();
        description = new HashMap<>(descriptionSize);
        for (int i = 0; i < descriptionSize; i++) {
            String key = in.readString();
            String value = in.readString();
            description.put(key, value);
        }
        mid = in.readLong();
        cover = in.readString();
        int configSize = in.readInt();
        configs = new HashMap<>(configSize);
        for (int i = 0; i < configSize; i++) {
            String key = in.readString();
            String value = in.readString();
            configs.put(key, value);
        }
    }

    public static final Creator<EditMetadata> CREATOR = new Creator<EditMetadata>() {
        @Override
        public EditMetadata createFromParcel(Parcel in) {
            return new EditMetadata(in);
        }

        @Override
        public EditMetadata[] newArray(int size) {
            return new EditMetadata[size];
        }
    };
}
