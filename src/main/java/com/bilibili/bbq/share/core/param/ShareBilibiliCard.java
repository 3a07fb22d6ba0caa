/*
 * Carries the fields of a card shared to a dynamic post. The card is filled through setters after
 * the no-arg constructor and copied through a Parcel as three strings, two ints and a long. Only a
 * freshly built card starts at the -1 markers; a card read from a Parcel takes whatever values
 * were written.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card fields for a share to a dynamic post. -1 marks an unset biz type or content type.
 */
public class ShareBilibiliCard implements Parcelable {

    private String from;
    private String inputContent;
    private String coverUrl;
    private int contentType = -1;
    private int bizType = -1;
    /**
     * Defaults to 0 rather than a marker, so an unset id cannot be told apart from an id of 0.
     */
    private long bizId;

    public ShareBilibiliCard() {
    }

    /**
     * Reads the strings, then the ints, then the long, matching writeToParcel field for field;
     * changing the order on one side alone shifts every later value.
     */
    protected ShareBilibiliCard(Parcel in) {
        from = in.readString();
        inputContent = in.readString();
        coverUrl = in.readString();
        contentType = in.readInt();
        bizType = in.readInt();
        bizId = in.readLong();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getBizId() {
        return bizId;
    }

    public void setBizId(long bizId) {
        this.bizId = bizId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * contentType is written before bizType, and the Parcel constructor depends on that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(inputContent);
        dest.writeString(coverUrl);
        dest.writeInt(contentType);
        dest.writeInt(bizType);
        dest.writeLong(bizId);
    }

    public static final Creator<ShareBilibiliCard> CREATOR = new Creator<ShareBilibiliCard>() {
        @Override
        public ShareBilibiliCard createFromParcel(Parcel source) {
            return new ShareBilibiliCard(source);
        }

        @Override
        public ShareBilibiliCard[] newArray(int size) {
            return new ShareBilibiliCard[size];
        }
    };
}
