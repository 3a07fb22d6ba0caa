// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsTimelineCaption (vendor SDK, not served): a
// caption kept as data (text, time range, style, placement); nothing is drawn.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class NvsTimelineCaption extends NvsFx {
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
    /** Width of one character and line height at font size 1, for the bounding box. */
    private static final float CHAR_WIDTH = 0.6f;

    final NvsTimeline timeline;
    private String text;
    long inPoint;
    long outPoint;
    private String captionStylePackageId;
    private float fontSize = 48;
    private String fontFilePath;
    private boolean bold;
    private boolean drawOutline;
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private float outlineWidth;
    private int textAlignment = TEXT_ALIGNMENT_CENTER;
    private PointF translation = new PointF();
    private PointF anchorPoint = new PointF();
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotationZ;
    private float zValue;

    NvsTimelineCaption(NvsTimeline timeline, String text, long inPoint, long duration, String captionStylePackageId) {
        this.timeline = timeline;
        this.text = text;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
        this.captionStylePackageId = captionStylePackageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long changeInPoint(long newInPoint) {
        inPoint = Math.max(0, Math.min(newInPoint, outPoint - 1));
        return inPoint;
    }

    public long changeOutPoint(long newOutPoint) {
        outPoint = Math.max(newOutPoint, inPoint + 1);
        return outPoint;
    }

    public void movePosition(long offset) {
        inPoint += offset;
        outPoint += offset;
    }

    public String getCaptionStylePackageId() {
        return captionStylePackageId;
    }

    /** Takes the style package's id; the style's own look is not drawn. */
    public boolean applyCaptionStyle(String packageId) {
        // Any id is accepted and reported as applied, whereas the SDK returns false when it cannot
        // apply the style.
        captionStylePackageId = packageId;
        return true;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFilePath() {
        return fontFilePath;
    }

    public void setFontByFilePath(String path) {
        fontFilePath = path;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getBold() {
        return bold;
    }

    public boolean getDrawOutline() {
        return drawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    public NvsColor getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(NvsColor color) {
        outlineColor = color;
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setTextColor(NvsColor color) {
        textColor = color;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
    }

    public void setTextAlignment(int alignment) {
        textAlignment = alignment;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public PointF getCaptionTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setCaptionTranslation(PointF p) {
        translation = new PointF(p.x, p.y);
    }

    public void translateCaption(PointF offset) {
        translation.offset(offset.x, offset.y);
    }

    public PointF getAnchorPoint() {
        return new PointF(anchorPoint.x, anchorPoint.y);
    }

    public void setAnchorPoint(PointF p) {
        anchorPoint = new PointF(p.x, p.y);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public void scaleCaption(float factor, PointF anchor) {
        // The anchor is ignored, so the translation stays put, whereas the SDK scales around the
        // anchor, which also shifts the caption.
        scaleX *= factor;
        scaleY *= factor;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float angle) {
        rotationZ = angle;
    }

    public void rotateCaption(float angle, PointF anchor) {
        // The anchor is ignored here too, so only the angle changes, unlike the SDK, which rotates
        // about the anchor.
        rotationZ += angle;
    }

    public void rotateCaption(float angle) {
        rotationZ += angle;
    }

    /**
     * The four corners (top-left, bottom-left, bottom-right, top-right) of the text's box in
     * timeline coordinates (origin at the centre, y up), from its length, font size, scale,
     * rotation and translation.
     */
    public List<PointF> getBoundingRectangleVertices() {
        // Width is estimated from the character count at a fixed 0.6 of the font size per
        // character, not measured from laid-out glyphs as the SDK does; an empty or null text
        // still counts as one character.
        float w = Math.max(1, text == null ? 0 : text.length()) * fontSize * CHAR_WIDTH * scaleX / 2;
        float h = fontSize * scaleY / 2;
        double a = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float[][] corners = {{-w, h}, {-w, -h}, {w, -h}, {w, h}};
        List<PointF> list = new ArrayList<>();
        for (float[] c : corners) {
            list.add(new PointF(c[0] * cos - c[1] * sin + translation.x, c[0] * sin + c[1] * cos + translation.y));
        }
        return list;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float z) {
        zValue = z;
    }
}
