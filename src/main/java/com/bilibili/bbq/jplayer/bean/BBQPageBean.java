/*
 * Video item for the player that adds the source VideoData and a RelationChain to the VideoParams
 * of AbsVideoBean; items that VideoResourceUtils.toPageBean builds inside convertBean get a view
 * page key set on originParam.
 */
package com.bilibili.bbq.jplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.bilibili.bbq.commons.data.RelationChain;

@Keep
public class BBQPageBean extends AbsVideoBean implements Parcelable {

    public BBQVideoUrlBean.VideoData originParam;
    public RelationChain relationChain;

    public BBQPageBean() {
    }

    /**
     * super(in) must run first because AbsVideoBean wrote videoParam ahead of these two fields;
     * reads then follow writeToParcel order, and either field may be null.
     */
    protected BBQPageBean(Parcel in) {
        super(in);
        originParam = in.readParcelable(BBQVideoUrlBean.VideoData.class.getClassLoader());
        relationChain = in.readParcelable(RelationChain.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(originParam, flags);
        dest.writeParcelable(relationChain, flags);
    }

    @Override
    public String toString() {
        return "BBQPageBean{" +
                "originParam=" + originParam +
                ", relationChain=" + relationChain +
                ", videoParam=" + videoParam +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel is rebuilt through this creator, since AbsVideoBean declares none.
     */
    public static final Creator<BBQPageBean> CREATOR = new Creator<BBQPageBean>() {
        @Override
        public BBQPageBean createFromParcel(Parcel in) {
            return new BBQPageBean(in);
        }

        @Override
        public BBQPageBean[] newArray(int size) {
            return new BBQPageBean[size];
        }
    };
}
