/*
 * Models one short-video feed item and its playback data, filled from server JSON through fastjson
 * annotations and carried between Android components as Parcelables. The outer BBQVideoUrlBean
 * holds no fields; the data lives in the nested types. VideoData is the root, and it holds a
 * VideoUrlBean (with its FileInfo list), a UserInfo, a StructInfoBean, a MusicInfo, a PropInfoBean
 * list and a Control built from ControlExtension entries. In each Parcelable, the reading
 * constructor must consume fields in exactly the order that writeToParcel writes them. VideoData
 * also parses its raw extension string into Control, and it can refresh its interaction counters
 * afterwards through dataFilling.
 */
package com.bilibili.bbq.jplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.OfficialInfoBean;
import com.bilibili.bbq.utils.misc.RelationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放 url，清晰度等信息模型
 */
@Keep
public class BBQVideoUrlBean implements Parcelable {

    public BBQVideoUrlBean() {
    }

    /**
     * Reads nothing from the parcel, which matches writeToParcel below writing nothing, so a round
     * trip yields an empty outer object and all real data travels in the nested types.
     */
    protected BBQVideoUrlBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are flagged in the flattened content; every nested
        // type here does the same.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks up this static field by the exact name CREATOR when it rebuilds the object
     * from a Parcel, so it must stay public, static and keep that name.
     */
    public static final Creator<BBQVideoUrlBean> CREATOR = new Creator<BBQVideoUrlBean>() {
        @Override
        public BBQVideoUrlBean createFromParcel(Parcel in) {
            return new BBQVideoUrlBean(in);
        }

        @Override
        public BBQVideoUrlBean[] newArray(int size) {
            return new BBQVideoUrlBean[size];
        }
    };

    @Keep
    public static class FileInfo implements Parcelable {
        @JSONField(name = "filesize")
        public Long fileSize;       // 文件大小，可能为 null
        @JSONField(name = "timelength")
        public long timeLength;     // 视频时长
        @JSONField(name = "ahead")
        public String ahead;
        @JSONField(name = "vhead")
        public String vhead;
        @JSONField(name = "url")
        public String url;          // 默认 url
        @JSONField(name = "url_bc")
        public String urlBack;      // 留作备份的 url

        public FileInfo() {
        }

        protected FileInfo(Parcel in) {
            // A marker byte precedes the optional size, where 0 means null and any other value
            // means a long follows; this pairs with the branch in writeToParcel and keeps the
            // stream aligned either way.
            if (in.readByte() == 0) {
                fileSize = null;
            } else {
                fileSize = in.readLong();
            }
            // The remaining fields are read in the same order they are written from timeLength
            // onward, so reordering one side without the other shifts every later value.
            timeLength = in.readLong();
            ahead = in.readString();
            vhead = in.readString();
            url = in.readString();
            urlBack = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            // writeLong takes a primitive, so unboxing a null fileSize would throw
            // NullPointerException; the marker byte avoids that and tells the reader whether a
            // long follows.
            if (fileSize == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(fileSize);
            }
            dest.writeLong(timeLength);
            dest.writeString(ahead);
            dest.writeString(vhead);
            dest.writeString(url);
            dest.writeString(urlBack);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
            @Override
            public FileInfo createFromParcel(Parcel in) {
                return new FileInfo(in);
            }

            @Override
            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };
    }

    @Keep
    public static class VideoUrlBean implements Parcelable {
        @JSONField(name = "svid")
        public long mSvid;
        @JSONField(name = "expire_time")
        public Long expireTime;
        @JSONField(name = "current_time")
        public Long currentTime;        // 当前时间戳
        @JSONField(name = "file_info")
        public List<FileInfo> fileInfos;
        @JSONField(name = "quality")
        public int quality;             // 当前清晰度
        @JSONField(name = "support_quality")
        public List<Integer> acceptQuality; // 所有可用清晰度
        @JSONField(name = "seek_bar")
        public int draggableSeekBar;    // 为 1 时支持拖动进度条

        public VideoUrlBean() {
        }

        protected VideoUrlBean(Parcel in) {
            // The read order here mirrors writeToParcel: svid, the two optional timestamps, the
            // file list, quality, the quality list and then the seek-bar flag.
            mSvid = in.readLong();
            if (in.readByte() == 0) {
                expireTime = null;
            } else {
                expireTime = in.readLong();
            }
            if (in.readByte() == 0) {
                currentTime = null;
            } else {
                currentTime = in.readLong();
            }
            // createTypedArrayList pairs with writeTypedList in writeToParcel and rebuilds each
            // entry through FileInfo.CREATOR.
            fileInfos = in.createTypedArrayList(FileInfo.CREATOR);
            quality = in.readInt();
            // readList adds into an existing list rather than returning a new one, so a list must
            // be allocated before the call; Integer's class loader is enough to read boxed
            // integers.
            acceptQuality = new ArrayList<Integer>();
            in.readList(acceptQuality, Integer.class.getClassLoader());
            draggableSeekBar = in.readInt();
        }

        /**
         * Only the exact value 1 enables dragging; 0, 2 or -1 all return false, as does a missing
         * JSON key, which leaves the int at 0.
         */
        public boolean needShowDraggableProgressBar() {
            return draggableSeekBar == 1;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Written in the same order as the reading constructor consumes it; any new field has
            // to be added at the matching position on both sides.
            dest.writeLong(mSvid);
            if (expireTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(expireTime);
            }
            if (currentTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(currentTime);
            }
            dest.writeTypedList(fileInfos);
            dest.writeInt(quality);
            dest.writeList(acceptQuality);
            dest.writeInt(draggableSeekBar);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoUrlBean> CREATOR = new Creator<VideoUrlBean>() {
            @Override
            public VideoUrlBean createFromParcel(Parcel in) {
                return new VideoUrlBean(in);
            }

            @Override
            public VideoUrlBean[] newArray(int size) {
                return new VideoUrlBean[size];
            }
        };

        @Override
        public String toString() {
            // Lists every field, and the fileInfos list is printed through each FileInfo's default
            // Object toString.
            return "VideoUrlBean{"
                    + "mSvid=" + mSvid
                    + ", expireTime=" + expireTime
                    + ", currentTime=" + currentTime
                    + ", fileInfos=" + fileInfos
                    + ", quality=" + quality
                    + ", acceptQuality=" + acceptQuality
                    + ", draggableSeekBar=" + draggableSeekBar
                    + '}';
        }
    }

    /**
     * svid 对应的用户信息
     */
    @Keep
    public static class UserInfo implements Parcelable {
        /**
         * Carries the author's id, name, avatar, follow state, cursor and official info as parsed
         * from the "user_info" JSON object.
         */
        @JSONField(name = "mid")
        public long mid;
        @JSONField(name = "uname")
        public String mName;
        @JSONField(name = "face")
        public String mHeadUrl;
        @JSONField(name = "follow_state")
        public int mFollowState;
        @JSONField(name = "cursor_value")
        public String mCursorValue;
        @JSONField(name = "official_info")
        public OfficialInfoBean officialInfo;

        /**
         * Kept out of JSON in both directions and also left out of the parcel, so an unparcelled
         * UserInfo always starts with this flag reset to false.
         */
        @JSONField(serialize = false, deserialize = false)
        public boolean isFollowRequesting = false;  // 关注状态是否正在请求

        protected UserInfo(Parcel in) {
            mid = in.readLong();
            mName = in.readString();
            mHeadUrl = in.readString();
            mFollowState = in.readInt();
            mCursorValue = in.readString();
            // readParcelable restores the nested official info using its class loader, and it
            // returns null when writeParcelable was given null, so a missing officialInfo
            // round-trips as null.
            officialInfo = in.readParcelable(OfficialInfoBean.class.getClassLoader());
        }

        public UserInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must stay aligned with the reading constructor: mid, name, avatar url,
            // follow state, cursor and then official info.
            dest.writeLong(mid);
            dest.writeString(mName);
            dest.writeString(mHeadUrl);
            dest.writeInt(mFollowState);
            dest.writeString(mCursorValue);
            dest.writeParcelable(officialInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mid=" + mid +
                    ", mName='" + mName + '\'' +
                    ", mHeadUrl='" + mHeadUrl + '\'' +
                    ", mFollowState=" + mFollowState +
                    ", mCursorValue='" + mCursorValue + '\'' +
                    ", officialInfo=" + officialInfo +
                    ", isFollowRequesting=" + isFollowRequesting +
                    '}';
        }
    }

    @Keep
    public static class VideoData implements Parcelable {

        @JSONField(name = "sv_type")
        public int mSvType;
        @JSONField(name = "toast")
        public String mOptionText;      // 视频对应的话题文本
        @JSONField(name = "svid")
        public long mSvid;
        @JSONField(name = "title")
        public String mTitle;           // 标题
        @JSONField(name = "content")
        public String mContent;
        @JSONField(name = "avid")
        public long mAvid;
        @JSONField(name = "cid")
        public long mCid;
        /**
         * Has no JSONField annotation, unlike its neighbours, so no explicit JSON key is bound to
         * it here; it is still parcelled and printed.
         */
        public String mTag;             // 话题名
        @JSONField(name = "play")
        public VideoUrlBean videoUrl;
        @JSONField(name = "user_info")
        public UserInfo userInfo;
        @JSONField(name = "cover_url")
        public String coverUrl;
        @JSONField(name = "cover_width")
        public int coverWidth;
        @JSONField(name = "cover_height")
        public int coverHeight;
        @JSONField(name = "home_img_url")
        public String homeImgUrl;       // 首页需要的展示图
        @JSONField(name = "home_img_width")
        public int homeImgWidth;
        @JSONField(name = "home_img_height")
        public int homeImgHeight;
        @JSONField(name = "query_id")
        public String queryId;
        @JSONField(name = "cursor_value")
        public String mCursorValue;     // 游标
        @JSONField(name = "view")
        public int mPlayCount;
        @JSONField(name = "subtitles")
        public int mDanmakuCount;
        @JSONField(name = "like")
        public int mFavourCount;
        @JSONField(name = "share")
        public int mShareCount;
        @JSONField(name = "reply")
        public int mCommentCount;
        @JSONField(name = "report")
        public int mReportCount;
        @JSONField(name = "is_like")
        public boolean isFavour;
        @JSONField(name = "is_favorite")
        public boolean isCollect;
        @JSONField(name = "follow_state")
        public int followState;
        /**
         * Set only through setViewPageKey or from a parcel, never from JSON, yet it is parcelled
         * so the key survives being passed to another component.
         */
        @JSONField(serialize = false, deserialize = false)
        public String viewPageKey;      // 列表中的唯一标识
        @JSONField(name = "extension", deserialize = false) // read through setControlInfoString
        public String controlInfoString;  // extension 字段，以字符串形式存储的控制信息
        // extension 以字符串形式存储，需要用 @JSONField(deserialize = false) 避免自动解析报错
        @JSONField(deserialize = false)
        public Control Control;         // 由 controlInfoString 解析得到
        @JSONField(name = "pubtime")
        public long pubtime;
        @JSONField(name = "struct_info")
        public StructInfoBean structInfo;
        @JSONField(name = "music_info")
        public MusicInfo musicInfo;
        @JSONField(name = "m_prop_info")
        public List<PropInfoBean> propInfos;
        @JSONField(name = "show_level")
        public int showLevel;

        /**
         * These four UI flags are excluded from JSON but are written to the parcel, so "already
         * shown" state carries over between components, unlike UserInfo.isFollowRequesting.
         */
        @JSONField(serialize = false, deserialize = false)
        public boolean hasShowFollowTipAnimation = false;  // 是否已经出现过关注动画
        @JSONField(serialize = false, deserialize = false)
        public boolean hasShowShareAnimation = false;  // 是否已经出现过分享动画
        @JSONField(serialize = false, deserialize = false)
        public boolean hasShowLikeAnimation = false;  // 是否已经出现过点赞动画

        @JSONField(serialize = false, deserialize = false)
        public boolean hasShowSlideGuide = false;   // 是否展示过滑屏引导

        @JSONField(name = "corner_mark")
        public String cornerMark;   // 分享视频封面角标
        @JSONField(name = "topic_description")
        public String topicDescription; // 话题背景的介绍

        /**
         * The read order here must match writeToParcel field for field; a new field must be
         * inserted at the same position in both methods, or every value read after it shifts.
         */
        protected VideoData(Parcel in) {
            mSvType = in.readInt();
            mOptionText = in.readString();
            mSvid = in.readLong();
            mTitle = in.readString();
            mContent = in.readString();
            mAvid = in.readLong();
            mCid = in.readLong();
            mTag = in.readString();
            // Nested Parcelables are read with their own class loaders, and each of these slots
            // may come back null if null was written.
            videoUrl = in.readParcelable(VideoUrlBean.class.getClassLoader());
            userInfo = in.readParcelable(UserInfo.class.getClassLoader());
            coverUrl = in.readString();
            coverWidth = in.readInt();
            coverHeight = in.readInt();
            homeImgUrl = in.readString();
            homeImgWidth = in.readInt();
            homeImgHeight = in.readInt();
            queryId = in.readString();
            mCursorValue = in.readString();
            mPlayCount = in.readInt();
            mDanmakuCount = in.readInt();
            mFavourCount = in.readInt();
            mShareCount = in.readInt();
            mCommentCount = in.readInt();
            mReportCount = in.readInt();
            // Booleans travel as single bytes, where any nonzero byte reads as true, pairing with
            // the 1/0 bytes written in writeToParcel.
            isFavour = in.readByte() != 0;
            isCollect = in.readByte() != 0;
            followState = in.readInt();
            viewPageKey = in.readString();
            // Both the raw extension string and the parsed Control are carried, so the receiver
            // gets Control without reparsing the string.
            controlInfoString = in.readString();
            Control = in.readParcelable(Control.class.getClassLoader());
            pubtime = in.readLong();
            structInfo = in.readParcelable(StructInfoBean.class.getClassLoader());
            musicInfo = in.readParcelable(MusicInfo.class.getClassLoader());
            // Rebuilt through PropInfoBean.CREATOR from the typed list written by writeTypedList.
            propInfos = in.createTypedArrayList(PropInfoBean.CREATOR);
            showLevel = in.readInt();
            hasShowFollowTipAnimation = in.readByte() != 0;
            hasShowShareAnimation = in.readByte() != 0;
            hasShowLikeAnimation = in.readByte() != 0;
            hasShowSlideGuide = in.readByte() != 0;
            cornerMark = in.readString();
            topicDescription = in.readString();
        }

        public VideoData() {
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Field order matches the reading constructor exactly; nested objects go through
            // writeParcelable, which records the class, and booleans become 1/0 bytes.
            dest.writeInt(mSvType);
            dest.writeString(mOptionText);
            dest.writeLong(mSvid);
            dest.writeString(mTitle);
            dest.writeString(mContent);
            dest.writeLong(mAvid);
            dest.writeLong(mCid);
            dest.writeString(mTag);
            dest.writeParcelable(videoUrl, flags);
            dest.writeParcelable(userInfo, flags);
            dest.writeString(coverUrl);
            dest.writeInt(coverWidth);
            dest.writeInt(coverHeight);
            dest.writeString(homeImgUrl);
            dest.writeInt(homeImgWidth);
            dest.writeInt(homeImgHeight);
            dest.writeString(queryId);
            dest.writeString(mCursorValue);
            dest.writeInt(mPlayCount);
            dest.writeInt(mDanmakuCount);
            dest.writeInt(mFavourCount);
            dest.writeInt(mShareCount);
            dest.writeInt(mCommentCount);
            dest.writeInt(mReportCount);
            dest.writeByte((byte) (isFavour ? 1 : 0));
            dest.writeByte((byte) (isCollect ? 1 : 0));
            dest.writeInt(followState);
            dest.writeString(viewPageKey);
            dest.writeString(controlInfoString);
            dest.writeParcelable(Control, flags);
            dest.writeLong(pubtime);
            dest.writeParcelable(structInfo, flags);
            dest.writeParcelable(musicInfo, flags);
            dest.writeTypedList(propInfos);
            dest.writeInt(showLevel);
            dest.writeByte((byte) (hasShowFollowTipAnimation ? 1 : 0));
            dest.writeByte((byte) (hasShowShareAnimation ? 1 : 0));
            dest.writeByte((byte) (hasShowLikeAnimation ? 1 : 0));
            dest.writeByte((byte) (hasShowSlideGuide ? 1 : 0));
            dest.writeString(cornerMark);
            dest.writeString(topicDescription);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
            @Override
            public VideoData createFromParcel(Parcel in) {
                return new VideoData(in);
            }

            @Override
            public VideoData[] newArray(int size) {
                return new VideoData[size];
            }
        };

        /**
         * The key is built from the svid held at the moment of the call; for example, mSvid 123
         * with "feed" gives "123feed", and a null argument gives "123null". This means mSvid must
         * be set before the call.
         */
        public void setViewPageKey(String viewPageKey) {
            this.viewPageKey = String.valueOf(mSvid) + viewPageKey;
        }

        /**
         * When no key has been set, or the key is empty, the method falls back to the bare svid
         * string. For example, mSvid 123 with no key returns "123", which keeps items with
         * different svids distinct.
         */
        public String getViewPageKey() {
            if (TextUtils.isEmpty(viewPageKey)) {
                return String.valueOf(mSvid);
            }
            return viewPageKey;
        }

        /**
         * 判断是否关注
         */
        public boolean isFollowed() {
            // The follow decision for followState is made entirely by
            // RelationHelper.isFollowedFlag; this class does not interpret the value itself.
            return RelationHelper.isFollowedFlag(followState);
        }

        /**
         * 数据填充，更新后台获取到的互动数据
         */
        public void dataFilling(BBQVideoInteractiveInfoBean infoBean) {
            // A null bean leaves everything unchanged. Otherwise the six counters, the two flags
            // and followState are overwritten without comparing svid; the list overload is the one
            // that matches by svid.
            if (infoBean != null) {
                mPlayCount = infoBean.playCount;
                mDanmakuCount = infoBean.danmakuCount;
                mFavourCount = infoBean.favourCount;
                mShareCount = infoBean.shareCount;
                mCommentCount = infoBean.commentCount;
                mReportCount = infoBean.reportCount;

                isFavour = infoBean.isFavour;
                isCollect = infoBean.isCollect;
                followState = infoBean.followState;
            }
        }

        /**
         * 数据填充，根据 查询数据的 svid 更新对应的互动数据
         */
        public void dataFilling(List<BBQVideoInteractiveInfoBean> infoBeans) {
            // A null or empty list is a no-op, and null entries are skipped. Only the first entry
            // whose svid equals mSvid is applied, so any later duplicates for the same svid are
            // ignored.
            if (infoBeans != null && infoBeans.size() > 0) {
                for (BBQVideoInteractiveInfoBean infoBean : infoBeans) {
                    if (infoBean != null && infoBean.svid == mSvid) {
                        dataFilling(infoBean);
                        break;
                    }
                }
            }
        }

        /**
         * 统一获取首页显示的封面 url
         */
        public String getCoverUrl() {
            // The home image wins when it is non-empty; otherwise coverUrl is returned as-is,
            // which may itself be null.
            if (!TextUtils.isEmpty(homeImgUrl)) {
                return homeImgUrl;
            }
            return coverUrl;
        }

        @Override
        public String toString() {
            return "VideoData{" +
                    "mSvType=" + mSvType +
                    ", mOptionText='" + mOptionText + '\'' +
                    ", mSvid=" + mSvid +
                    ", mTitle='" + mTitle + '\'' +
                    ", mContent='" + mContent + '\'' +
                    ", mAvid=" + mAvid +
                    ", mCid=" + mCid +
                    ", mTag='" + mTag + '\'' +
                    ", videoUrl=" + videoUrl +
                    ", userInfo=" + userInfo +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", coverWidth=" + coverWidth +
                    ", coverHeight=" + coverHeight +
                    ", homeImgUrl='" + homeImgUrl + '\'' +
                    ", homeImgWidth=" + homeImgWidth +
                    ", homeImgHeight=" + homeImgHeight +
                    ", queryId='" + queryId + '\'' +
                    ", mCursorValue='" + mCursorValue + '\'' +
                    ", mPlayCount=" + mPlayCount +
                    ", mDanmakuCount=" + mDanmakuCount +
                    ", mFavourCount=" + mFavourCount +
                    ", mShareCount=" + mShareCount +
                    ", mCommentCount=" + mCommentCount +
                    ", mReportCount=" + mReportCount +
                    ", isFavour=" + isFavour +
                    ", isCollect=" + isCollect +
                    ", followState=" + followState +
                    ", viewPageKey='" + viewPageKey + '\'' +
                    ", controlInfoString='" + controlInfoString + '\'' +
                    ", Control=" + Control +
                    ", pubtime=" + pubtime +
                    ", structInfo=" + structInfo +
                    ", musicInfo=" + musicInfo +
                    ", showLevel=" + showLevel +
                    ", hasShowFollowTipAnimation=" + hasShowFollowTipAnimation +
                    ", hasShowShareAnimation=" + hasShowShareAnimation +
                    ", hasShowSlideGuide=" + hasShowSlideGuide +
                    ", cornerMark='" + cornerMark + '\'' +
                    '}';
        }

        /**
         * Parses the extension text into Control. Any exception from fastjson is swallowed, so
         * malformed text leaves Control holding whatever value it had before. fastjson reads the
         * extension through here.
         */
        @JSONField(name = "extension")
        public void setControlInfoString(String controlInfoString) {
            // The raw text is stored before parsing, so controlInfoString keeps the server value
            // even when parsing throws and Control is left untouched.
            this.controlInfoString = controlInfoString;
            try {
                Control = JSON.parseObject(controlInfoString, Control.class);
            } catch (Exception e) {
                // no op
            }
        }
    }

    /**
     * "struct_info": {
     * "reason": "",
     * "style": 0
     * }
     */
    @Keep
    public static class StructInfoBean implements Parcelable {

        /**
         * Both keys are read from the "struct_info" object; style stays 0 when the key is absent.
         */
        @JSONField(name = "reason")
        public String reason;
        @JSONField(name = "style")
        public int style;

        @Override
        public String toString() {
            return "StructInfoBean{" +
                    "reason='" + reason + '\'' +
                    ", style=" + style +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // reason is written before style, which is the same order the Parcel constructor reads
            // them in.
            dest.writeString(reason);
            dest.writeInt(style);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public StructInfoBean() {
        }

        protected StructInfoBean(Parcel in) {
            reason = in.readString();
            style = in.readInt();
        }

        public static final Creator<StructInfoBean> CREATOR = new Creator<StructInfoBean>() {
            @Override
            public StructInfoBean createFromParcel(Parcel in) {
                return new StructInfoBean(in);
            }

            @Override
            public StructInfoBean[] newArray(int size) {
                return new StructInfoBean[size];
            }
        };
    }

    /**
     * 音乐信息
     * "music_info": {
     * "muid": 0,
     * "name": "",
     * "author_id": 0,
     * "cover": "",
     * "singer": "",
     * "duration": 0
     * }
     */
    @Keep
    public static class MusicInfo implements Parcelable {

        /**
         * Fields without annotations bind to JSON keys of the same name; only authorId needs
         * JSONField, because its key "author_id" differs from the field name.
         */
        public long muid;
        public String name;
        @JSONField(name = "author_id")
        public long authorId;
        public String cover;
        public String singer;
        public long duration;

        @Override
        public String toString() {
            return "MusicInfo{" +
                    "muid=" + muid +
                    ", name='" + name + '\'' +
                    ", authorId=" + authorId +
                    ", cover='" + cover + '\'' +
                    ", singer='" + singer + '\'' +
                    ", duration=" + duration +
                    '}';
        }

        public MusicInfo() {
        }

        protected MusicInfo(Parcel in) {
            // The read order (muid, name, authorId, cover, singer, duration) mirrors writeToParcel
            // below.
            muid = in.readLong();
            name = in.readString();
            authorId = in.readLong();
            cover = in.readString();
            singer = in.readString();
            duration = in.readLong();
        }

        public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
            @Override
            public MusicInfo createFromParcel(Parcel in) {
                return new MusicInfo(in);
            }

            @Override
            public MusicInfo[] newArray(int size) {
                return new MusicInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the Parcel constructor above, since Parcel stores
            // values positionally without names.
            dest.writeLong(muid);
            dest.writeString(name);
            dest.writeLong(authorId);
            dest.writeString(cover);
            dest.writeString(singer);
            dest.writeLong(duration);
        }
    }


    /**
     * 道具信息
     */
    @Keep
    public static class PropInfoBean implements Parcelable {

        /**
         * Each entry of the "m_prop_info" array, holding an id, a name and a cover.
         */
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "cover")
        public String cover;

        @Override
        public String toString() {
            return "PropInfoBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", cover='" + cover + '\'' +
                    '}';
        }

        public PropInfoBean() {
        }

        protected PropInfoBean(Parcel in) {
            // Reads id, name and cover in the order writeToParcel writes them.
            id = in.readLong();
            name = in.readString();
            cover = in.readString();
        }

        public static final Creator<PropInfoBean> CREATOR = new Creator<PropInfoBean>() {
            @Override
            public PropInfoBean createFromParcel(Parcel in) {
                return new PropInfoBean(in);
            }

            @Override
            public PropInfoBean[] newArray(int size) {
                return new PropInfoBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(cover);
        }

    }


    /**
     * 视频扩展信息中的单条数据
     */
    @Keep
    public static class ControlExtension implements Parcelable {

        /**
         * Apart from minVersion, which maps from "min_version", the fields bind to JSON keys with
         * their own names when an extension string is parsed into Control.
         */
        public int id;
        public int type;
        public String name;
        public int start;
        public int end;
        public String scheme;
        @JSONField(name = "min_version")
        public String minVersion;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ints and strings are interleaved, and the Parcel constructor must read them back in
            // this exact sequence.
            dest.writeInt(id);
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeString(scheme);
            dest.writeString(minVersion);
        }

        public ControlExtension() {
        }

        protected ControlExtension(Parcel in) {
            // The read order mirrors writeToParcel: id, type, name, start, end, scheme and then
            // minVersion.
            id = in.readInt();
            type = in.readInt();
            name = in.readString();
            start = in.readInt();
            end = in.readInt();
            scheme = in.readString();
            minVersion = in.readString();
        }

        public static final Creator<ControlExtension> CREATOR = new Creator<ControlExtension>() {
            @Override
            public ControlExtension createFromParcel(Parcel in) {
                return new ControlExtension(in);
            }

            @Override
            public ControlExtension[] newArray(int size) {
                return new ControlExtension[size];
            }
        };
    }


    /**
     * extension 信息，用来配置控制信息，由字符串形式的 extension 解析得到
     */
    @Keep
    public static class Control implements Parcelable {

        /**
         * Filled from the "title_extra" array inside the parsed extension text, and stays null
         * when that key is missing.
         */
        @JSONField(name = "title_extra")
        public List<ControlExtension> extensions;

        /**
         * Treats a missing list and a zero-length list the same way, so callers can use this
         * single check instead of testing for null first.
         */
        public boolean isEmpty() {
            return extensions == null || extensions.isEmpty();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList also records a null list, and createTypedArrayList in the constructor
            // reads that back as null.
            dest.writeTypedList(extensions);
        }

        public Control() {
        }

        protected Control(Parcel in) {
            extensions = in.createTypedArrayList(ControlExtension.CREATOR);
        }

        public static final Creator<Control> CREATOR = new Creator<Control>() {
            @Override
            public Control createFromParcel(Parcel in) {
                return new Control(in);
            }

            @Override
            public Control[] newArray(int size) {
                return new Control[size];
            }
        };
    }

}
