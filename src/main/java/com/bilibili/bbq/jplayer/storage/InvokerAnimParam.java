/*
 * Adds enter and exit animation settings to the type-only InvokerParam: an animation kind, the
 * source rectangle it starts from, a duration and a key. Each constructor chains down to the
 * five-argument one, filling defaults for anything not given: no animation, a null rectangle,
 * duration 300 and DEFAULT_ANIM_KEY. calcRect can fill srcRect later from a view's window bounds.
 * Parceling writes the parent's type first, then animType, srcRect, duration and key, and the
 * Parcel constructor reads them back in that same order.
 */
package com.bilibili.bbq.jplayer.storage;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Keep;

import app.common.ViewBounds;

@Keep
public class InvokerAnimParam extends InvokerParam implements Parcelable {

    public static final String DEFAULT_ANIM_KEY = "defaultAnimKey";

    /**
     * 默认动效时长
     */
    public static final int DEFAULT_ANIM_DURATION = 300;
    public static final int DEFAULT_ANIM_DURATION_EXIT = 200;
    /**
     * 无动效
     */
    public static final int ANIM_TYPE_NONE = 0x110;
    /**
     * 放大动效
     */
    public static final int ANIM_TYPE_AMPLIFY = 0x112;
    /**
     * 缩小动效
     */
    public static final int ANIM_TYPE_SHRINK = 0x111;
    /**
     * 放大与缩小动效
     */
    public static final int ANIM_TYPE_ALL = 0x113;

    public int animType;
    public String key;
    public Rect srcRect;
    public int duration;

    /**
     * Only the invoker type is given, so the result has no animation, no rectangle, duration 300
     * and the default key.
     */
    public InvokerAnimParam(int type) {
        this(type, ANIM_TYPE_NONE);
    }

    public InvokerAnimParam(int type, int animType) {
        this(type, animType, null);
    }

    public InvokerAnimParam(int type, int animType, Rect srcRect) {
        this(type, animType, srcRect, DEFAULT_ANIM_KEY);
    }

    public InvokerAnimParam(int type, int animType, Rect srcRect, String key) {
        this(type, animType,
                srcRect, DEFAULT_ANIM_DURATION,
                key);
    }

    public InvokerAnimParam(int type, int animType, Rect srcRect, int duration, String key) {
        super(type);
        this.animType = animType;
        this.srcRect = srcRect;
        this.duration = duration;
        this.key = key;
    }

    /**
     * Replaces any rectangle passed to the constructor with the view's current bounds in its
     * window.
     */
    public void calcRect(View view) {
        srcRect = ViewBounds.getBoundsInWindow(view);
    }

    /**
     * Exact comparisons, not bit tests: only AMPLIFY (0x112) or ALL (0x113) return true, while
     * NONE (0x110) and SHRINK (0x111) return false.
     */
    public boolean hasAmplifyAnimation() {
        return animType == ANIM_TYPE_ALL || animType == ANIM_TYPE_AMPLIFY;
    }

    /**
     * Only SHRINK (0x111) or ALL (0x113) return true; NONE and AMPLIFY return false.
     */
    public boolean hasShrinkAnimation() {
        return animType == ANIM_TYPE_ALL || animType == ANIM_TYPE_SHRINK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.animType);
        // srcRect may be null; writeParcelable records a null marker and readParcelable then
        // returns null.
        dest.writeParcelable(this.srcRect, flags);
        dest.writeInt(this.duration);
        dest.writeString(this.key);
    }

    /**
     * Reads must follow the write order exactly, the parent's type first; reordering either side
     * would shift every later value.
     */
    protected InvokerAnimParam(Parcel in) {
        super(in);
        this.animType = in.readInt();
        this.srcRect = in.readParcelable(Rect.class.getClassLoader());
        this.duration = in.readInt();
        this.key = in.readString();
    }

    public static final Parcelable.Creator<InvokerAnimParam> CREATOR = new Parcelable.Creator<InvokerAnimParam>() {
        @Override
        public InvokerAnimParam createFromParcel(Parcel source) {
            return new InvokerAnimParam(source);
        }

        @Override
        public InvokerAnimParam[] newArray(int size) {
            return new InvokerAnimParam[size];
        }
    };
}
