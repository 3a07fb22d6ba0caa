/*
 * Packs the data for opening a single-video player screen into a Parcelable: a video type, an
 * svid, a list of BBQPageBean entries, a user-info flag and a fromType. The three non-Parcel
 * constructors build the superclass with 512, and its fields are parcelled first. One public
 * constructor wraps a single bean. The other converts a PreUploadRequestBean through
 * VideoResourceUtils.fromPreUploads and hands the resulting list to a private constructor that
 * fixes videoType at 11. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.VideoResourceUtils;

import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;

import java.util.ArrayList;
import java.util.List;

public class InvokerSinglePlayerParam extends InvokerParam implements Parcelable {

    public int videoType;

    public long svid;

    public List<BBQPageBean> videoList;

    /**
     * 是否带有用户信息
     */
    public boolean hasUserInfo;

    public int fromType;

    @Override
    public String toString() {
        return "InvokerSinglePlayerParam{" +
                "mVideoType=" + videoType +
                ", mSvid=" + svid +
                ", mVideoList=" + videoList +
                ", mHasUserInfo=" + hasUserInfo +
                ", fromType=" + fromType +
                '}';
    }

    /**
     * videoList is always a fresh list, so a null bean yields an empty list rather than null; svid
     * keeps its default of 0 here.
     */
    public InvokerSinglePlayerParam(int videoType, BBQPageBean BBQPageBean, boolean hasUserInfo) {
        super(512);
        this.videoType = videoType;
        videoList = new ArrayList<>();
        if (BBQPageBean != null) {
            videoList.add(BBQPageBean);
        }
        this.hasUserInfo = hasUserInfo;
        fromType = 0;
    }

    /**
     * The incoming list is copied with addAll, so later changes to the caller's list do not reach
     * videoList; a null list gives an empty one.
     */
    private InvokerSinglePlayerParam(List<BBQPageBean> BBQPageBeans, boolean hasUserInfo) {
        super(512);
        this.videoType = 11;
        videoList = new ArrayList<>();
        if (BBQPageBeans != null) {
            videoList.addAll(BBQPageBeans);
        }
        this.hasUserInfo = hasUserInfo;
        fromType = 0;
    }

    public InvokerSinglePlayerParam(PreUploadRequestBean bean, boolean hasUserInfo) {
       this(VideoResourceUtils.fromPreUploads(bean), hasUserInfo);
    }

    public static final Creator<InvokerSinglePlayerParam> CREATOR = new Creator<InvokerSinglePlayerParam>() {
        @Override
        public InvokerSinglePlayerParam createFromParcel(Parcel in) {
            return new InvokerSinglePlayerParam(in);
        }

        @Override
        public InvokerSinglePlayerParam[] newArray(int size) {
            return new InvokerSinglePlayerParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(videoType);
        dest.writeLong(svid);
        // writeTypedList pairs with createTypedArrayList(BBQPageBean.CREATOR) in the Parcel
        // constructor; a null list written here reads back as null.
        dest.writeTypedList(this.videoList);
        // The boolean goes out as one byte, 1 or 0, and is read back with any non-zero byte
        // meaning true.
        dest.writeByte(hasUserInfo ? (byte) 1 : (byte) 0);
        dest.writeInt(fromType);
    }

    protected InvokerSinglePlayerParam(Parcel in) {
        super(in);
        this.videoType = in.readInt();
        this.svid = in.readLong();
        this.videoList = in.createTypedArrayList(BBQPageBean.CREATOR);
        this.hasUserInfo = in.readByte() != 0;
        this.fromType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
