/*
 * Holds text styling for a font: resource id, style, size, outline width, alignment, text and
 * outline colours, and template id. The fields map to JSON by their annotated names and are
 * flattened into a Parcel as seven ints and one float.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FontStyle implements Parcelable {
    /**
     * 字体
     */
    @JSONField(name = "resId")
    public int resId;
    /**
     * 字体样式
     */
    @JSONField(name = "fontStyle")
    public int fontStyle;

    @JSONField(name = "fontSize")
    public float fontSize;

    @JSONField(name = "outlineWidth")
    public int outlineWidth;

    @JSONField(name = "textAlign")
    public int textAlign;

    @JSONField(name = "textColor")
    public int textColor;

    @JSONField(name = "outlineColor")
    public int outlineColor;

    /**
     * 模板id
     */
    @JSONField(name = "templeteId")
    public int templeteId;

    public static final Creator<FontStyle> CREATOR = new Creator<FontStyle>() {
        @Override
        public FontStyle createFromParcel(Parcel in) {
            return new FontStyle(in);
        }

        @Override
        public FontStyle[] newArray(int size) {
            return new FontStyle[size];
        }
    };

    public FontStyle() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resId);
        dest.writeInt(this.fontStyle);
        // fontSize is the only float, so it must be read with readFloat at this same position;
        // reading it with readInt, or moving it, would shift every later field.
        dest.writeFloat(this.fontSize);
        dest.writeInt(this.outlineWidth);
        dest.writeInt(this.textAlign);
        dest.writeInt(this.textColor);
        dest.writeInt(this.outlineColor);
        dest.writeInt(this.templeteId);
    }

    protected FontStyle(Parcel in) {
        // Reads in the same position order as writeToParcel. The default constructor leaves every
        // field at zero, which is also the value fastjson leaves for any key missing from the
        // JSON.
        this.resId = in.readInt();
        this.fontStyle = in.readInt();
        this.fontSize = in.readFloat();
        this.outlineWidth = in.readInt();
        this.textAlign = in.readInt();
        this.textColor = in.readInt();
        this.outlineColor = in.readInt();
        this.templeteId = in.readInt();
    }
}
