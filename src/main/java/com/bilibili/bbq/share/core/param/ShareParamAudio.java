/*
 * Adds an optional ShareAudio to the base title, content and target url. The audio is set after
 * construction and is written to a Parcel after the three base strings.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamAudio extends BaseShareParam {

    private ShareAudio audio;

    public ShareParamAudio(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * super(in) must run first because the base strings come first in the Parcel; audio reads back
     * null when none was set.
     */
    protected ShareParamAudio(Parcel in) {
        super(in);
        audio = in.readParcelable(ShareAudio.class.getClassLoader());
    }

    public ShareAudio getAudio() {
        return audio;
    }

    public void setAudio(ShareAudio audio) {
        this.audio = audio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(audio, flags);
    }

    public static final Creator<ShareParamAudio> CREATOR = new Creator<ShareParamAudio>() {
        @Override
        public ShareParamAudio createFromParcel(Parcel source) {
            return new ShareParamAudio(source);
        }

        @Override
        public ShareParamAudio[] newArray(int size) {
            return new ShareParamAudio[size];
        }
    };
}
