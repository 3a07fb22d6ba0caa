/*
 * Identifies a data list by a string key and passes the page index and animation settings on to
 * InvokerViewPageParam. Constructors accept an explicit key, a Context, a Fragment or a View; each
 * of them ends in the private eleven-argument constructor, with page 0, ANIM_TYPE_NONE and a null
 * rectangle where not given, plus the default animation duration and key. That constructor chooses
 * dataKey from the first usable source. keyParams starts empty and no constructor supplies one, so
 * callers fill it after construction. Parceling writes the map as a count followed by key and
 * value pairs.
 */
package com.bilibili.bbq.jplayer.storage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

@Keep
public class InvokerDataListParam extends InvokerViewPageParam {
    public String dataKey;
    public Map<String, String> keyParams = new HashMap<>();

    /**
     * Page index defaults to 0 in this and the other two-argument constructors.
     */
    public InvokerDataListParam(int type, String key) {
        this(type, 0, key);
    }

    public InvokerDataListParam(int type, Context context) {
        this(type, 0, context);
    }

    public InvokerDataListParam(int type, Fragment fragment) {
        this(type, 0, fragment);
    }

    public InvokerDataListParam(int type, View view) {
        this(type, 0, view);
    }

    public InvokerDataListParam(int type, int pageIndex, String key) {
        this(type, pageIndex, InvokerAnimParam.ANIM_TYPE_NONE, null, key);
    }

    public InvokerDataListParam(int type, int pageIndex, Context context) {
        this(type, pageIndex, InvokerAnimParam.ANIM_TYPE_NONE, null, context);
    }

    public InvokerDataListParam(int type, int pageIndex, Fragment fragment) {
        this(type, pageIndex, InvokerAnimParam.ANIM_TYPE_NONE, null, fragment);
    }

    public InvokerDataListParam(int type, int pageIndex, View view) {
        this(type, pageIndex, InvokerAnimParam.ANIM_TYPE_NONE, null, view);
    }

    /**
     * Context, Fragment and View are all null here, so a null or empty key leaves dataKey null.
     */
    public InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, String key) {
        this(type, pageIndex, animType, srcRect, key, null, null, null);
    }

    public InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, Context context) {
        // Passing "" as the key lets the context decide dataKey in the private constructor.
        this(type, pageIndex, animType, srcRect, "", context, null, null);
    }

    public InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, Fragment fragment) {
        this(type, pageIndex, animType, srcRect, "", null, fragment, null);
    }

    public InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, View view) {
        this(type, pageIndex, animType, srcRect, "", null, null, view);
    }

    /**
     * keyParams is always passed as null from here, so the private constructor keeps the empty
     * map.
     */
    public InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, String key, Context context, Fragment fragment, View view) {
        this(type, pageIndex, animType, srcRect, InvokerAnimParam.DEFAULT_ANIM_DURATION,
                InvokerAnimParam.DEFAULT_ANIM_KEY, key, null, context, fragment, view);
    }

    private InvokerDataListParam(int type, int pageIndex, int animType, Rect srcRect, int duration, String animKey, String key, Map<String, String> keyParams, Context context, Fragment fragment, View view) {
        super(type, pageIndex, animType, srcRect, duration, animKey);

        // Priority is a non-empty key, then context, fragment, view; for example key "" with a
        // Fragment gives dataKey = fragment.toString(). TextUtils.isEmpty treats null like "", and
        // if every source is empty or null dataKey stays null.
        if (!TextUtils.isEmpty(key)) {
            this.dataKey = key;
        } else if (context != null) {
            this.dataKey = context.toString();
        } else if (fragment != null) {
            this.dataKey = fragment.toString();
        } else if (view != null) {
            this.dataKey = view.toString();
        }

        if (keyParams != null) {
            this.keyParams = keyParams;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.dataKey);
        // The size goes first so the reader knows how many pairs follow; pair order follows
        // HashMap iteration, which does not matter because the reader rebuilds a HashMap.
        dest.writeInt(this.keyParams.size());
        for (Map.Entry<String, String> entry : this.keyParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    protected InvokerDataListParam(Parcel in) {
        super(in);
        this.dataKey = in.readString();
        int keyParamsSize = in.readInt();
        // The map is sized from the stored count; a count of 0 gives an empty, non-null map.
        this.keyParams = new HashMap<>(keyParamsSize);
        for (int i = 0; i < keyParamsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.keyParams.put(key, value);
        }
    }

    public static final Parcelable.Creator<InvokerDataListParam> CREATOR = new Parcelable.Creator<InvokerDataListParam>() {
        @Override
        public InvokerDataListParam createFromParcel(Parcel source) {
            return new InvokerDataListParam(source);
        }

        @Override
        public InvokerDataListParam[] newArray(int size) {
            return new InvokerDataListParam[size];
        }
    };
}
