/*
 * Carries the share fields through a Parcel: writeToParcel writes the seven strings in one fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.bilibili.bbq.web.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * What a page hands to the func.share and func.setShare bridges: the card to share and the
 * report data of the share panel.
 */
@Keep
public class ShareBridgeBean implements Parcelable {
    public String title;
    public String content;
    public String pic;
    public String url;
    public String copyLinkText;
    public String eventId;
    public String eventName;

    @Override
    public String toString() {
        // Prints only three of the seven fields.
        return "ShareBridgeBean{title=" + title + ", url=" + url + ", eventId=" + eventId + '}';
    }

    public ShareBridgeBean() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added to one side and not the other
     * shifts every later value.
     */
    protected ShareBridgeBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        pic = in.readString();
        url = in.readString();
        copyLinkText = in.readString();
        eventId = in.readString();
        eventName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(copyLinkText);
        dest.writeString(eventId);
        dest.writeString(eventName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild single instances and arrays when reading.
     */
    public static final Creator<ShareBridgeBean> CREATOR = new Creator<ShareBridgeBean>() {
        @Override
        public ShareBridgeBean createFromParcel(Parcel in) {
            return new ShareBridgeBean(in);
        }

        @Override
        public ShareBridgeBean[] newArray(int size) {
            return new ShareBridgeBean[size];
        }
    };
}
