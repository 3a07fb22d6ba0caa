/*
 * A web page share: the base title, content and target url plus an optional thumbnail image and
 * dynamic-post card, both set after construction. The Parcel form is the base strings, then the
 * thumb, then the card.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamWebPage extends BaseShareParam {

    private ShareImage thumb;
    private ShareBilibiliCard bilibiliCard;

    public ShareParamWebPage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * Reads thumb before bilibiliCard to match writeToParcel. Each reads back null if it was not
     * set, and a card read here keeps the values that were written rather than its -1 defaults.
     */
    protected ShareParamWebPage(Parcel in) {
        super(in);
        thumb = in.readParcelable(ShareImage.class.getClassLoader());
        bilibiliCard = in.readParcelable(ShareBilibiliCard.class.getClassLoader());
    }

    public ShareImage getThumb() {
        return thumb;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }

    public ShareBilibiliCard getBilibiliCard() {
        return bilibiliCard;
    }

    public void setBilibiliCard(ShareBilibiliCard bilibiliCard) {
        this.bilibiliCard = bilibiliCard;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(thumb, flags);
        dest.writeParcelable(bilibiliCard, flags);
    }

    public static final Creator<ShareParamWebPage> CREATOR = new Creator<ShareParamWebPage>() {
        @Override
        public ShareParamWebPage createFromParcel(Parcel source) {
            return new ShareParamWebPage(source);
        }

        @Override
        public ShareParamWebPage[] newArray(int size) {
            return new ShareParamWebPage[size];
        }
    };
}
