/*
 * Holds the title, content and target url that every share param carries, and writes them to a
 * Parcel in a fixed order that the Parcel constructor reads back the same way. Each subclass calls
 * super first on both sides, so its own fields always follow these three in the Parcel.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title, content and target url shared by every kind of share param. Subclasses write their own
 * fields after these three.
 */
public abstract class BaseShareParam implements Parcelable {

    protected String title;
    protected String content;
    protected String targetUrl;

    protected BaseShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    /**
     * Must read in exactly the order writeToParcel writes: title, content, targetUrl.
     */
    protected BaseShareParam(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.targetUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(targetUrl);
    }
}
