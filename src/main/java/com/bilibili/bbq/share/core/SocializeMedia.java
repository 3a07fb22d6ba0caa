/*
 * Lists the share-panel targets: social platforms plus local actions such as save, copy link,
 * report, shield and delete. Each constant carries a name, a numeric value and a point argument.
 * Parceling writes all three fields, but reading restores the constant by its name alone.
 */
package com.bilibili.bbq.share.core;

import android.os.Parcel;
import android.os.Parcelable;

public enum SocializeMedia implements Parcelable {
   GENERIC("generic",16,-1),
   BILIBILI("BILIBILI",11,6),
    SINA("SINA",15,4),
    QZONE("QZONE",102,5),
    QQ("QQ",14,3),
   WEIXIN("WEIXIN",12,1),
   WEIXIN_MONMENT("WEIXIN_MONMENT",13,2),
    LIVEWALLPAPER("LIVEWALLPAPER",1,7),
    SAVELOCAL("SAVELOCAL",2,6),
    COPYLINK("COPYLINK",5,1),
    NOINTERESTED("NOINTERESTED",6,4),
    REPREPORTORT("REPREPORTORT",7,2),
    SHIELDING("SHIELDING",8,3),
    DELETE("DELETE",9,5),
    QRCODE("QRCODE",3,8),
    DEBUGPANEL("DEBUGPANEL",10,-1),
    COLLECT("COLLECT",4,-1);

    public String mName;
    public int mValue;
    public int mPointArg;
    /**
     * Value and point argument are not unique across constants. For example, BILIBILI and
     * SAVELOCAL share point argument 6, so only the name identifies a constant.
     */
    SocializeMedia(String name,int value,int pointArg){
        this.mName = name;
        this.mValue = value;
        this.mPointArg = pointArg;
    }

    public int getPointArg(){
        return mPointArg;
    }
    public String getName(){
        return mName;
    }
    public int getValue(){
        return mValue;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 类型
        dest.writeString(mName);
        dest.writeInt(mValue);
        dest.writeInt(mPointArg);
    }

    public static final Creator<SocializeMedia> CREATOR = new Creator<SocializeMedia>() {

        @Override
        public SocializeMedia createFromParcel(Parcel source) {
            // The name written first identifies the constant; value and point argument follow it.
            String name = source.readString();
            // Both ints are read only to step past them; their contents are not checked against
            // the matched constant.
            source.readInt();
            source.readInt();
            for (SocializeMedia media : values()) {
                if (media.mName.equals(name)) {
                    return media;
                }
            }
            // A name that matches no constant gives null. The match is case-sensitive, and
            // GENERIC's name is lowercase "generic".
            return null;
        }

        @Override
        public SocializeMedia[] newArray(int size) {
            return new SocializeMedia[size];
        }
    };
}
