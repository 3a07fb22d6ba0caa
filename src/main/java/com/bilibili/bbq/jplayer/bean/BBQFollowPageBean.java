/*
 * Models a follow feed page parsed from JSON with fastjson: a mark string, a has_more flag and a
 * list of cards, each holding its payload as a raw JSON string plus a card_type. Callers must run
 * parseCardJsonString on each card after deserializing. That method picks the payload class by
 * card type and fills either videoList or cardRcmdUser. For videoList, convertBean turns VideoData
 * entries into BBQPageBean items. All classes here are Parcelable, and each reads its fields back
 * in the exact order writeToParcel writes them, so the two must change together.
 */
package com.bilibili.bbq.jplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.common.VideoResourceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.OfficialInfoBean;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BBQFollowPageBean implements Parcelable {
    /**
     * Copied as is from the response and carried through the parcel; nothing in this class reads
     * or changes it.
     */
    @JSONField(name = "mark")
    public String mark;
    @JSONField(name = "has_more")
    public boolean hasMore;
    /**
     * May be null when the response has no list; createTypedArrayList also gives null back after a
     * null list was written.
     */
    @JSONField(name = "list")
    public List<CardBean> list;

    @Override
    public String toString() {
        return "BBQFollowPageBean{" +
                "mark='" + mark + '\'' +
                ", hasMore=" + hasMore +
                ", list=" + list +
                '}';
    }

    public BBQFollowPageBean() {
    }

    protected BBQFollowPageBean(Parcel in) {
        mark = in.readString();
        // hasMore travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        hasMore = in.readByte() != 0;
        list = in.createTypedArrayList(CardBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mark, hasMore, list must match the read order in the Parcel constructor.
        dest.writeString(mark);
        dest.writeByte(hasMore ? (byte) 1 : (byte) 0);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BBQFollowPageBean> CREATOR = new Creator<BBQFollowPageBean>() {
        @Override
        public BBQFollowPageBean createFromParcel(Parcel in) {
            return new BBQFollowPageBean(in);
        }

        @Override
        public BBQFollowPageBean[] newArray(int size) {
            return new BBQFollowPageBean[size];
        }
    };

    /**
     * One feed entry whose card_type decides how cardJsonString is decoded; cardRcmdUser and
     * videoList start null and are only set by parseCardJsonString or by reading a parcel.
     */
    @Keep
    public static class CardBean implements Parcelable {
        /**
         * Known cardType values: 1 and 2 carry video lists and 3 carries recommended users;
         * parseCardJsonString ignores any other value.
         */
        public static final int CARD_TYPE_USER_SV = 1;
        public static final int CARD_TYPE_RCMD_SV = 2;
        public static final int CARD_TYPE_RCMD_USER = 3;
        @JSONField(name = "card_type")
        public int cardType;
        /**
         * Raw payload whose shape depends on cardType; it stays a string until parseCardJsonString
         * decodes it.
         */
        @JSONField(name = "card")
        public String cardJsonString;

        /**
         * Excluded from fastjson in both directions, so a JSON round trip loses these derived
         * fields, while the parcel keeps them.
         */
        @JSONField(serialize = false, deserialize = false)
        public CardRcmdUserBean cardRcmdUser;
        @JSONField(serialize = false, deserialize = false)
        public List<BBQPageBean> videoList;

        /**
         * Decodes cardJsonString into the derived field that matches cardType. For example,
         * cardType 2 parses a CardRcmdSvBean and replaces videoList with its converted list,
         * leaving cardRcmdUser untouched. Calling it twice reparses and overwrites.
         */
        public void parseCardJsonString() {
            // A null or empty payload returns at once, so the derived fields keep whatever they
            // held before.
            if (TextUtils.isEmpty(cardJsonString)) {
                return;
            }
            // Any parse failure is caught and printed, leaving the fields unchanged. Callers get
            // no signal, so a null videoList or cardRcmdUser after this call can mean bad JSON, an
            // empty payload or an unknown type.
            try {
                switch (cardType) {
                    case CARD_TYPE_USER_SV:
                        CardUserSvBean userSvBean = JSON.parseObject(cardJsonString, CardUserSvBean.class);
                        // When parsing yields null, videoList is left as it was rather than set
                        // empty.
                        if (userSvBean != null) {
                            videoList = convertBean(userSvBean.list);
                        }
                        break;
                    // Same list shape as the user video card; only the wrapper class differs.
                    case CARD_TYPE_RCMD_SV:
                        CardRcmdSvBean rcmdSvBean = JSON.parseObject(cardJsonString, CardRcmdSvBean.class);
                        if (rcmdSvBean != null) {
                            videoList = convertBean(rcmdSvBean.list);
                        }
                        break;
                    case CARD_TYPE_RCMD_USER:
                        // Assigned directly, so a null parse result overwrites any earlier
                        // cardRcmdUser with null.
                        cardRcmdUser = JSON.parseObject(cardJsonString, CardRcmdUserBean.class);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a fresh list of page beans converted by VideoResourceUtils.toPageBean, empty for
         * null input. Entries it turns into null are skipped, so the result can be shorter than
         * the source, and it is never null.
         */
        public static List<BBQPageBean> convertBean(List<BBQVideoUrlBean.VideoData> sourceData) {
            List<BBQPageBean> list = new ArrayList<>();
            if (sourceData != null) {
                // The try wraps the whole loop, so an exception on one item stops conversion and
                // returns the items already added rather than skipping just that item.
                try {
                    // Read once before the loop, so every item converted in this call gets a view
                    // page key built from the same timestamp. Keys therefore differ by mSvid
                    // within one call, and the same video gets a new key on each later call.
                    long now = System.currentTimeMillis();
                    for (BBQVideoUrlBean.VideoData resBean : sourceData) {
                        BBQPageBean bbqPageBean = VideoResourceUtils.toPageBean(resBean);
                        if (bbqPageBean != null) {
                            // A bean without originParam is still added, just without a view page
                            // key.
                            if (bbqPageBean.originParam != null) {
                                String vpkey = String.valueOf((bbqPageBean.originParam.mSvid + now));
                                bbqPageBean.originParam.setViewPageKey(vpkey);
                            }
                            list.add(bbqPageBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        public String toString() {
            return "CardBean{" +
                    "cardType=" + cardType +
                    ", cardJsonString='" + cardJsonString + '\'' +
                    ", cardRcmdUser=" + cardRcmdUser +
                    ", videoList=" + videoList +
                    '}';
        }

        public CardBean() {
        }

        /**
         * Reads cardType, cardJsonString, cardRcmdUser and videoList in write order; the derived
         * fields come from the parcel, so a parceled card needs no second parseCardJsonString
         * call.
         */
        protected CardBean(Parcel in) {
            cardType = in.readInt();
            cardJsonString = in.readString();
            cardRcmdUser = in.readParcelable(CardRcmdUserBean.class.getClassLoader());
            videoList = in.createTypedArrayList(BBQPageBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cardType);
            dest.writeString(cardJsonString);
            dest.writeParcelable(cardRcmdUser, flags);
            dest.writeTypedList(videoList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
            @Override
            public CardBean createFromParcel(Parcel in) {
                return new CardBean(in);
            }

            @Override
            public CardBean[] newArray(int size) {
                return new CardBean[size];
            }
        };
    }

    /**
     * Payload shape for card type 1, decoded from cardJsonString and handed to convertBean; its
     * list may be null, which convertBean turns into an empty result.
     */
    @Keep
    public static class CardUserSvBean implements Parcelable {
        @JSONField(name = "list")
        public List<BBQVideoUrlBean.VideoData> list;

        @Override
        public String toString() {
            return "CardUserSvBean{" +
                    "list=" + list +
                    '}';
        }

        public CardUserSvBean() {
        }

        protected CardUserSvBean(Parcel in) {
            list = in.createTypedArrayList(BBQVideoUrlBean.VideoData.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardUserSvBean> CREATOR = new Creator<CardUserSvBean>() {
            @Override
            public CardUserSvBean createFromParcel(Parcel in) {
                return new CardUserSvBean(in);
            }

            @Override
            public CardUserSvBean[] newArray(int size) {
                return new CardUserSvBean[size];
            }
        };
    }

    /**
     * Payload shape for card type 2, with the same single list field and parcel layout as
     * CardUserSvBean.
     */
    @Keep
    public static class CardRcmdSvBean implements Parcelable {

        @JSONField(name = "list")
        public List<BBQVideoUrlBean.VideoData> list;

        @Override
        public String toString() {
            return "CardRcmdSvBean{" +
                    "list=" + list +
                    '}';
        }

        public CardRcmdSvBean() {
        }

        protected CardRcmdSvBean(Parcel in) {
            list = in.createTypedArrayList(BBQVideoUrlBean.VideoData.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardRcmdSvBean> CREATOR = new Creator<CardRcmdSvBean>() {
            @Override
            public CardRcmdSvBean createFromParcel(Parcel in) {
                return new CardRcmdSvBean(in);
            }

            @Override
            public CardRcmdSvBean[] newArray(int size) {
                return new CardRcmdSvBean[size];
            }
        };
    }

    /**
     * Payload shape for card type 3, kept unchanged on CardBean.cardRcmdUser, with a title and the
     * recommended users.
     */
    @Keep
    public static class CardRcmdUserBean implements Parcelable {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "list")
        public List<UserBean> list;

        @Override
        public String toString() {
            return "CardRcmdUserBean{" +
                    "title='" + title + '\'' +
                    ", list=" + list +
                    '}';
        }

        public CardRcmdUserBean() {
        }

        protected CardRcmdUserBean(Parcel in) {
            title = in.readString();
            list = in.createTypedArrayList(UserBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardRcmdUserBean> CREATOR = new Creator<CardRcmdUserBean>() {
            @Override
            public CardRcmdUserBean createFromParcel(Parcel in) {
                return new CardRcmdUserBean(in);
            }

            @Override
            public CardRcmdUserBean[] newArray(int size) {
                return new CardRcmdUserBean[size];
            }
        };
    }


    /**
     * One user entry of a recommended-user card, filled by fastjson from the keys named in each
     * JSONField annotation; keys absent from the response leave the Java defaults, 0 or null.
     */
    @Keep
    public static class UserBean implements Parcelable {
        @JSONField(name = "mid")
        public long mid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "birthday")
        public String birthday;
        @JSONField(name = "sex")
        public int sex;
        @JSONField(name = "region")
        public int region;
        @JSONField(name = "region_name")
        public String regionName;
        @JSONField(name = "exp")
        public int exp;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "signature")
        public String signature;
        @JSONField(name = "user_type")
        public int userType;
        /**
         * The JSON key complete_degree fills the field named integrityStatus.
         */
        @JSONField(name = "complete_degree")
        public int integrityStatus;
        @JSONField(name = "user_desc")
        public List<String> mUserDesc;
        @JSONField(name = "follow_state")
        public int mFollowState;
        @JSONField(name = "cursor_value")
        public String mCursorValue;
        @JSONField(name = "sv")
        public int mSV;
        @JSONField(name = "like")
        public int mLike;
        @JSONField(name = "liked")
        public int mLiked;
        @JSONField(name = "follow")
        public int mFollow;
        @JSONField(name = "fan")
        public int mFan;
        @JSONField(name = "rcmd_reason")
        public String rcmdReason;
        /**
         * A nested Parcelable, written with writeParcelable so it may be null.
         */
        @JSONField(name = "official_info")
        public OfficialInfoBean officialInfo;
        @JSONField(name = "query_id")
        public String queryId;

        @Override
        public String toString() {
            return "UserBean{" +
                    "mid=" + mid +
                    ", uname='" + uname + '\'' +
                    ", face='" + face + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", sex=" + sex +
                    ", region=" + region +
                    ", regionName='" + regionName + '\'' +
                    ", exp=" + exp +
                    ", level=" + level +
                    ", signature='" + signature + '\'' +
                    ", userType=" + userType +
                    ", integrityStatus=" + integrityStatus +
                    ", mUserDesc=" + mUserDesc +
                    ", mFollowState=" + mFollowState +
                    ", mCursorValue='" + mCursorValue + '\'' +
                    ", mSV=" + mSV +
                    ", mLike=" + mLike +
                    ", mLiked=" + mLiked +
                    ", mFollow=" + mFollow +
                    ", mFan=" + mFan +
                    ", rcmdReason='" + rcmdReason + '\'' +
                    ", officialInfo=" + officialInfo +
                    '}';
        }

        public UserBean() {
        }

        /**
         * Twenty-three values are read in exactly the order writeToParcel writes them; adding a
         * field means inserting it at the same position in both methods, or every later field
         * reads misaligned data.
         */
        protected UserBean(Parcel in) {
            mid = in.readLong();
            uname = in.readString();
            face = in.readString();
            birthday = in.readString();
            sex = in.readInt();
            region = in.readInt();
            regionName = in.readString();
            exp = in.readInt();
            level = in.readInt();
            signature = in.readString();
            userType = in.readInt();
            integrityStatus = in.readInt();
            // Pairs with writeStringList; a null list written there reads back as null.
            mUserDesc = in.createStringArrayList();
            mFollowState = in.readInt();
            mCursorValue = in.readString();
            mSV = in.readInt();
            mLike = in.readInt();
            mLiked = in.readInt();
            mFollow = in.readInt();
            mFan = in.readInt();
            rcmdReason = in.readString();
            officialInfo = in.readParcelable(OfficialInfoBean.class.getClassLoader());
            queryId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mid);
            dest.writeString(uname);
            dest.writeString(face);
            dest.writeString(birthday);
            dest.writeInt(sex);
            dest.writeInt(region);
            dest.writeString(regionName);
            dest.writeInt(exp);
            dest.writeInt(level);
            dest.writeString(signature);
            dest.writeInt(userType);
            dest.writeInt(integrityStatus);
            dest.writeStringList(mUserDesc);
            dest.writeInt(mFollowState);
            dest.writeString(mCursorValue);
            dest.writeInt(mSV);
            dest.writeInt(mLike);
            dest.writeInt(mLiked);
            dest.writeInt(mFollow);
            dest.writeInt(mFan);
            dest.writeString(rcmdReason);
            dest.writeParcelable(officialInfo, flags);
            dest.writeString(queryId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel in) {
                return new UserBean(in);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }

}
