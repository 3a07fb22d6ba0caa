/*
 * Extends the base event with a page name, index, start, end and duration, and fixes the type at 1
 * in its short constructor. When parcelled, the five page fields follow the base fields in a fixed
 * order that the reading constructor repeats. Only setPageEnd and setPageDuration return this, so
 * only those two calls can be chained.
 */
package com.bilibili.lib.neuron.model.biz;

import android.os.Parcel;

import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Map;

public final class PageViewEvent extends NeuronEvent {
    private String pageName;
    private int pageIndex;
    private long pageStart;
    private long pageEnd;
    private long pageDuration;


    /**
     * The parameter order does not follow the field order: pageStart comes before extras, while
     * pageEnd and pageDuration come after category, so positional calls must be checked with care.
     */
    public PageViewEvent(boolean debug, String eventId, String pageName,  int pageIndex,  long pageStart, Map<String, String> extras, int category, long pageEnd, long pageDuration) {
        super(debug, 1, eventId, extras, category);
        this.pageName = pageName;
        this.pageIndex = pageIndex;
        this.pageStart = pageStart;
        this.pageEnd = pageEnd;
        this.pageDuration = pageDuration;

    }

    /**
     * This path sets no page fields, so they keep their defaults of null and 0 until the setters
     * are called.
     */
    public PageViewEvent(boolean debug, String businessId, String eventId, Map<String, String> extras, long createTime, int type, PublicHeader header, int category) {
        super(debug, businessId, eventId, extras, createTime, type, header, category);
    }

    public String getPageName() {
        return pageName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getPageStart() {
        return pageStart;
    }

    public long getPageEnd() {
        return pageEnd;
    }

    public long getPageDuration() {
        return pageDuration;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageStart(long pageStart) {
        this.pageStart = pageStart;
    }

    public PageViewEvent setPageEnd(long pageEnd) {
        this.pageEnd = pageEnd;
        return this;
    }

    public PageViewEvent setPageDuration(long pageDuration) {
        this.pageDuration = pageDuration;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The page fields are written after the base block, and PageViewEvent(Parcel) must read
        // name, index, start, end and duration in this same order.
        parcel.writeString(this.pageName);
        parcel.writeInt(this.pageIndex);
        parcel.writeLong(this.pageStart);
        parcel.writeLong(this.pageEnd);
        parcel.writeLong(this.pageDuration);
    }

    /**
     * super(parcel) must consume the whole base block first, or every page field would be read
     * from the wrong place.
     */
    public PageViewEvent(Parcel parcel) {
        super(parcel);
        pageName = parcel.readString();
        pageIndex = parcel.readInt();
        pageStart = parcel.readLong();
        pageEnd = parcel.readLong();
        pageDuration = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageViewEvent> CREATOR = new Creator<PageViewEvent>() {
        public PageViewEvent createFromParcel(Parcel parcel) {
            return new PageViewEvent(parcel);
        }

        public PageViewEvent[] newArray(int i) {
            return new PageViewEvent[i];
        }
    };
}
