/*
 * Adds a ShareMinProgram to the base title, content and target url; it is set after construction
 * and may stay null. The object is copied through a Parcel as the base fields followed by the mini
 * program.
 */
package com.bilibili.bbq.share.core.param;

import android.os.Parcel;

public class ShareParamMinProgram extends BaseShareParam {

    private ShareMinProgram minProgram;

    public ShareParamMinProgram(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    /**
     * super(in) consumes the three base strings first, which leaves the Parcel at the mini program
     * that writeToParcel appends after them.
     */
    protected ShareParamMinProgram(Parcel in) {
        super(in);
        minProgram = in.readParcelable(ShareMinProgram.class.getClassLoader());
    }

    public ShareMinProgram getMinProgram() {
        return minProgram;
    }

    public void setMinProgram(ShareMinProgram minProgram) {
        this.minProgram = minProgram;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(minProgram, flags);
    }

    public static final Creator<ShareParamMinProgram> CREATOR = new Creator<ShareParamMinProgram>() {
        @Override
        public ShareParamMinProgram createFromParcel(Parcel source) {
            return new ShareParamMinProgram(source);
        }

        @Override
        public ShareParamMinProgram[] newArray(int size) {
            return new ShareParamMinProgram[size];
        }
    };
}
