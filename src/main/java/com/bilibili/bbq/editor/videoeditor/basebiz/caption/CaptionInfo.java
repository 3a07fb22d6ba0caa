package com.bilibili.bbq.editor.videoeditor.basebiz.caption;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One caption of an edit: its text and time range on the timeline (microseconds), the clip it
 * belongs to, and its style, font, colours and placement.
 */
@Keep
public class CaptionInfo implements Serializable {
    public long id = -1;
    public int idTmp = -1;
    public int idFont = -1;
    public String text;
    public String textOrigin;
    public int txtMax;
    public long inPoint;
    public long outPoint;
    public String bClipID;
    public long capTimeInVideo;
    public long capTimeDuration;
    public String style;
    public String font;
    public String assetsPath;
    public float fontSize;
    public int fontColor;
    public boolean drawOutLine;
    public Color outLineColor;
    public float outLineWidth;
    public BPointF pos;
    public float rotation;
    public float captionScale = 1f;
    public float anchorX;
    public float anchorY;
    public boolean isInTheme;
    public String themeId;
    /** 1 once the caption was placed on the timeline by the editor. */
    public int stickerStatus;
    /** A caption being added (not edited): it spans the whole timeline. */
    public boolean isAdd;
    public double zValue;

    /** A copy whose position and outline colour are copies too. */
    public static CaptionInfo duplicate(CaptionInfo src) {
        CaptionInfo c = new CaptionInfo();
        c.id = src.id;
        c.idTmp = src.idTmp;
        c.idFont = src.idFont;
        c.text = src.text;
        c.textOrigin = src.textOrigin;
        c.txtMax = src.txtMax;
        c.inPoint = src.inPoint;
        c.outPoint = src.outPoint;
        c.bClipID = src.bClipID;
        c.capTimeInVideo = src.capTimeInVideo;
        c.capTimeDuration = src.capTimeDuration;
        c.style = src.style;
        c.font = src.font;
        c.assetsPath = src.assetsPath;
        c.fontSize = src.fontSize;
        c.fontColor = src.fontColor;
        c.drawOutLine = src.drawOutLine;
        c.outLineColor = src.outLineColor == null ? null : new Color(src.outLineColor.r, src.outLineColor.g, src.outLineColor.b, src.outLineColor.a);
        c.outLineWidth = src.outLineWidth;
        c.pos = src.pos == null ? null : new BPointF(src.pos);
        c.rotation = src.rotation;
        c.captionScale = src.captionScale;
        c.anchorX = src.anchorX;
        c.anchorY = src.anchorY;
        c.isInTheme = src.isInTheme;
        c.themeId = src.themeId;
        c.stickerStatus = src.stickerStatus;
        c.isAdd = src.isAdd;
        c.zValue = src.zValue;
        return c;
    }

    /** An RGBA colour, each channel in 0..1. */
    @Keep
    public static class Color implements Serializable {
        public float r;
        public float g;
        public float b;
        public float a;

        public Color() {
        }

        public Color(float r, float g, float b, float a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }
    }
}
