/*
 * Describes a VIP lottery campaign read from JSON: an enabled flag, start and end times, an
 * entrance block, a rule block and share data, plus checkinStatus and a client-only
 * lotteryCompleted flag. The nested static classes form a tree, with EntranceBean holding a
 * ShowBean and an IconBean whose before and after members are AnimationViewBean instances. Every
 * class writes its fields in a fixed order and reads them back in that same order through a
 * protected constructor. Nested objects go through writeParcelable and readParcelable with their
 * own class loader, so each class's CREATOR rebuilds its own slice of the parcel.
 */
package com.bilibili.bbq.growth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.web.bean.ShareBridgeBean;

@Keep
public class VipLotteryBean implements Parcelable {
    /**
     * Two named values, 0 and 1; this class stores enabled and checkinStatus as plain ints and
     * never compares them with these constants.
     */
    public static final int STATE_NEGATIVE = 0;
    public static final int STATE_POSITIVE = 1;
    @JSONField(name = "enabled")
    public int enabled;
    /**
     * Unlike its neighbours, checkinStatus carries no JSONField annotation, yet it is still part
     * of toString and the parcel.
     */
    public int checkinStatus;
    /**
     * Excluded from JSON in both directions, so it starts false on every parsed object and
     * survives only through the parcel, where it is the last byte written.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean lotteryCompleted = false;

    @JSONField(name = "start_time")
    public long startTime;
    @JSONField(name = "end_time")
    public long endTime;
    @JSONField(name = "entrance")
    public EntranceBean entrance;
    @JSONField(name = "rule")
    public RuleBean rule;

    /**
     * Because it is passed to writeParcelable, ShareBridgeBean must itself implement Parcelable.
     */
    @JSONField(name = "share")
    public ShareBridgeBean share;


    @Override
    public String toString() {
        return "VipLotteryBean{" +
                "enabled=" + enabled +
                ", checkinStatus=" + checkinStatus +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", entrance=" + entrance +
                ", rule=" + rule +
                ", share=" + share +
                ", lotteryCompleted=" + lotteryCompleted +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is two ints, two longs, three nested parcelables and one byte. The Parcel
     * constructor reads in exactly this order, so a new field has to be added at the matching
     * position in both methods, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enabled);
        dest.writeInt(this.checkinStatus);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // writeParcelable records the class name before the data, and a null entrance, rule or
        // share is written as a null marker that reads back as null.
        dest.writeParcelable(this.entrance, flags);
        dest.writeParcelable(this.rule, flags);
        dest.writeParcelable(this.share, flags);
        dest.writeByte(this.lotteryCompleted ? (byte) 1 : (byte) 0);
    }

    public VipLotteryBean() {
    }

    protected VipLotteryBean(Parcel in) {
        this.enabled = in.readInt();
        this.checkinStatus = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // Each nested read uses that type's class loader so the recorded class name can be
        // resolved to its CREATOR.
        this.entrance = in.readParcelable(EntranceBean.class.getClassLoader());
        this.rule = in.readParcelable(RuleBean.class.getClassLoader());
        this.share = in.readParcelable(ShareBridgeBean.class.getClassLoader());
        this.lotteryCompleted = in.readByte() != 0;
    }

    /**
     * Android finds this public static final CREATOR field by name when it rebuilds the object
     * from a parcel; newArray serves typed array reads.
     */
    public static final Creator<VipLotteryBean> CREATOR = new Creator<VipLotteryBean>() {
        @Override
        public VipLotteryBean createFromParcel(Parcel source) {
            return new VipLotteryBean(source);
        }

        @Override
        public VipLotteryBean[] newArray(int size) {
            return new VipLotteryBean[size];
        }
    };

    /**
     * The rule block from the "rule" key: duration and sv_count as ints, parcelled as two ints in
     * that order.
     */
    @Keep
    public static class RuleBean implements Parcelable {
        @JSONField(name = "duration")
        public int duration;
        @JSONField(name = "sv_count")
        public int svCount;

        @Override
        public String toString() {
            return "RuleBean{" +
                    "duration=" + duration +
                    ", svCount=" + svCount +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.duration);
            dest.writeInt(this.svCount);
        }

        public RuleBean() {
        }

        protected RuleBean(Parcel in) {
            this.duration = in.readInt();
            this.svCount = in.readInt();
        }

        public static final Creator<RuleBean> CREATOR = new Creator<RuleBean>() {
            @Override
            public RuleBean createFromParcel(Parcel source) {
                return new RuleBean(source);
            }

            @Override
            public RuleBean[] newArray(int size) {
                return new RuleBean[size];
            }
        };
    }


    /**
     * One animation asset with its size and either inline json or a url. type is a plain int, and
     * the TYPE_JSON (0) and TYPE_IMAGE (1) constants are not consulted anywhere in this class.
     */
    @Keep
    public static class AnimationViewBean implements Parcelable {
        public static final int TYPE_JSON = 0;
        public static final int TYPE_IMAGE = 1;
        @JSONField(name = "width")
        public int width;
        @JSONField(name = "height")
        public int height;
        @JSONField(name = "json")
        public String json;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "type")
        public int type;

        @Override
        public String toString() {
            return "AnimationViewBean{" +
                    "width=" + width +
                    ", height=" + height +
                    ", json='" + json + '\'' +
                    ", url='" + url + '\'' +
                    ", type=" + type +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is width, height, json, url, type; either string may be null, which
            // writeString and readString carry through.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.json);
            dest.writeString(this.url);
            dest.writeInt(this.type);
        }

        public AnimationViewBean() {
        }

        protected AnimationViewBean(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.json = in.readString();
            this.url = in.readString();
            this.type = in.readInt();
        }

        public static final Creator<AnimationViewBean> CREATOR = new Creator<AnimationViewBean>() {
            @Override
            public AnimationViewBean createFromParcel(Parcel source) {
                return new AnimationViewBean(source);
            }

            @Override
            public AnimationViewBean[] newArray(int size) {
                return new AnimationViewBean[size];
            }
        };
    }


    /**
     * Pairs two AnimationViewBean assets under the JSON keys before and after; both are parcelled
     * as nested parcelables, so either may be null.
     */
    @Keep
    public static class IconBean implements Parcelable {
        @JSONField(name = "before")
        public AnimationViewBean before;
        @JSONField(name = "after")
        public AnimationViewBean after;

        @Override
        public String toString() {
            return "IconBean{" +
                    "before=" + before +
                    ", after=" + after +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.before, flags);
            dest.writeParcelable(this.after, flags);
        }

        public IconBean() {
        }

        protected IconBean(Parcel in) {
            this.before = in.readParcelable(AnimationViewBean.class.getClassLoader());
            this.after = in.readParcelable(AnimationViewBean.class.getClassLoader());
        }

        public static final Creator<IconBean> CREATOR = new Creator<IconBean>() {
            @Override
            public IconBean createFromParcel(Parcel source) {
                return new IconBean(source);
            }

            @Override
            public IconBean[] newArray(int size) {
                return new IconBean[size];
            }
        };
    }

    /**
     * Two int settings from the show block, recommend then space, copied to and from the parcel in
     * that order.
     */
    @Keep
    public static class ShowBean implements Parcelable {
        @JSONField(name = "recommend")
        public int recommend;
        @JSONField(name = "space")
        public int space;

        @Override
        public String toString() {
            return "ShowBean{" +
                    "recommend=" + recommend +
                    ", space=" + space +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.recommend);
            dest.writeInt(this.space);
        }

        public ShowBean() {
        }

        protected ShowBean(Parcel in) {
            this.recommend = in.readInt();
            this.space = in.readInt();
        }

        public static final Creator<ShowBean> CREATOR = new Creator<ShowBean>() {
            @Override
            public ShowBean createFromParcel(Parcel source) {
                return new ShowBean(source);
            }

            @Override
            public ShowBean[] newArray(int size) {
                return new ShowBean[size];
            }
        };
    }


    /**
     * The entrance block of the lottery: nested show and icon objects, a jump URL, a share
     * callback string and an int duration.
     */
    @Keep
    public static class EntranceBean implements Parcelable {
        @JSONField(name = "show")
        public ShowBean show;
        @JSONField(name = "icon")
        public IconBean icon;
        @JSONField(name = "jump_url")
        public String jumpUrl;
        @JSONField(name = "share_callback")
        public String shareCallback;
        @JSONField(name = "duration")
        public int duration;

        @Override
        public String toString() {
            return "EntranceBean{" +
                    "show=" + show +
                    ", icon=" + icon +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", shareCallback='" + shareCallback + '\'' +
                    ", duration=" + duration +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two nested objects come first, then the two strings, then the int; the Parcel
            // constructor must keep this order.
            dest.writeParcelable(this.show, flags);
            dest.writeParcelable(this.icon, flags);
            dest.writeString(this.jumpUrl);
            dest.writeString(this.shareCallback);
            dest.writeInt(this.duration);
        }

        public EntranceBean() {
        }

        protected EntranceBean(Parcel in) {
            // Reads show and then icon, matching the write order, each resolved through its own
            // class loader.
            this.show = in.readParcelable(ShowBean.class.getClassLoader());
            this.icon = in.readParcelable(IconBean.class.getClassLoader());
            this.jumpUrl = in.readString();
            this.shareCallback = in.readString();
            this.duration = in.readInt();
        }

        public static final Creator<EntranceBean> CREATOR = new Creator<EntranceBean>() {
            @Override
            public EntranceBean createFromParcel(Parcel source) {
                return new EntranceBean(source);
            }

            @Override
            public EntranceBean[] newArray(int size) {
                return new EntranceBean[size];
            }
        };
    }
}
