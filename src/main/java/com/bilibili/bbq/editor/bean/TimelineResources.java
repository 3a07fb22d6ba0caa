/*
 * Groups the nine resource lists a project uses: audio, video, font, filter, video effect, image,
 * sticker, audio effect and transition. Each list maps to JSON by its annotated name and is
 * parceled as a typed list. On the way back, each list is rebuilt with its element type's own
 * CREATOR.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TimelineResources implements Parcelable {
    /**
     * 音频资源
     */
    @JSONField(name = "audioRes")
    public List<AudioRes> audioRes;

    /**
     * 视频资源
     */
    @JSONField(name = "videoRes")
    public List<VideoRes> videoRes;
    /**
     * 字体资源
     */
    @JSONField(name = "fontRes")
    public List<FontRes> fontRes;

    /**
     * 滤镜资源
     */
    @JSONField(name = "filterRes")
    public List<FilterRes> filterRes;

    /**
     * 视频特效资源
     */
    @JSONField(name = "videoFxRes")
    public List<VideoFxRes> videoFxRes;

    /**
     * 图片资源
     */
    @JSONField(name = "imageRes")
    public List<ImageRes> imageRes;

    /**
     * 贴纸资源
     */
    @JSONField(name = "stickerRes")
    public List<StickerRes> stickerRes;

    /**
     * 音频特效资源
     */
    @JSONField(name = "audioFxRes")
    public List<AudioFxRes> audioFxRes;

    /**
     * 转场资源
     */
    @JSONField(name = "transitionRes")
    public List<VideoTransitionRes> transitionRes;

    public static final Creator<TimelineResources> CREATOR = new Creator<TimelineResources>() {
        @Override
        public TimelineResources createFromParcel(Parcel in) {
            return new TimelineResources(in);
        }

        @Override
        public TimelineResources[] newArray(int size) {
            return new TimelineResources[size];
        }
    };

    public TimelineResources() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine lists are written in this fixed order and read back in the same order below.
        // Each list is prefixed only by its size, so swapping two lines in one method and not the
        // other would decode one list with another type's CREATOR.
        dest.writeTypedList(this.audioRes);
        dest.writeTypedList(this.videoRes);
        dest.writeTypedList(this.fontRes);
        dest.writeTypedList(this.filterRes);
        dest.writeTypedList(this.videoFxRes);
        dest.writeTypedList(this.imageRes);
        dest.writeTypedList(this.stickerRes);
        dest.writeTypedList(this.audioFxRes);
        dest.writeTypedList(this.transitionRes);
    }

    protected TimelineResources(Parcel in) {
        // createTypedArrayList returns null for a list that was written as null and an empty
        // ArrayList for an empty one, so a consumer must check for null separately from empty.
        this.audioRes = in.createTypedArrayList(AudioRes.CREATOR);
        this.videoRes = in.createTypedArrayList(VideoRes.CREATOR);
        this.fontRes = in.createTypedArrayList(FontRes.CREATOR);
        this.filterRes = in.createTypedArrayList(FilterRes.CREATOR);
        this.videoFxRes = in.createTypedArrayList(VideoFxRes.CREATOR);
        this.imageRes = in.createTypedArrayList(ImageRes.CREATOR);
        this.stickerRes = in.createTypedArrayList(StickerRes.CREATOR);
        this.audioFxRes = in.createTypedArrayList(AudioFxRes.CREATOR);
        this.transitionRes = in.createTypedArrayList(VideoTransitionRes.CREATOR);
    }
}
