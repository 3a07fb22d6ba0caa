// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsTimelineAnimatedSticker (vendor SDK, not
// served): a sticker kept as data (package, time range, placement); nothing is drawn.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class NvsTimelineAnimatedSticker extends NvsFx {
    /** Half the side of an unscaled sticker, in timeline coordinates. */
    private static final float HALF_SIDE = 100;

    final NvsTimeline timeline;
    private final String packageId;
    long inPoint;
    long outPoint;
    private PointF translation = new PointF();
    private float scale = 1;
    private float rotationZ;
    private float zValue;
    private boolean horizontalFlip;

    NvsTimelineAnimatedSticker(NvsTimeline timeline, String packageId, long inPoint, long duration) {
        this.timeline = timeline;
        this.packageId = packageId;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }

    public String getAnimatedStickerPackageId() {
        return packageId;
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

    public PointF getTranslation() {
        return new PointF(translation.x, translation.y);
    }

    public void setTranslation(PointF p) {
        translation = new PointF(p.x, p.y);
    }

    public void translateAnimatedSticker(PointF offset) {
        translation.offset(offset.x, offset.y);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void scaleAnimatedSticker(float factor, PointF anchor) {
        // The anchor is ignored, so only the scale changes, whereas the SDK scales around the
        // anchor, which also shifts the sticker's translation.
        scale *= factor;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float angle) {
        rotationZ = angle;
    }

    public void rotateAnimatedSticker(float angle) {
        rotationZ += angle;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float z) {
        zValue = z;
    }

    public boolean getHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean flip) {
        horizontalFlip = flip;
    }

    /** The four corners of the sticker's box from its scale, rotation and translation. */
    public List<PointF> getBoundingRectangleVertices() {
        // The box is a square of fixed size, not the size of the package's artwork.
        float h = HALF_SIDE * scale;
        double a = Math.toRadians(rotationZ);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float[][] corners = {{-h, h}, {-h, -h}, {h, -h}, {h, h}};
        List<PointF> list = new ArrayList<>();
        for (float[] c : corners) {
            list.add(new PointF(c[0] * cos - c[1] * sin + translation.x, c[0] * sin + c[1] * cos + translation.y));
        }
        return list;
    }
}
